/*
 * Declares an empty package-private class with no fields or methods.
 */
package lg.uboxtools.docviewer.ui.view.staggeredview;

class ScrollerCompatIcs {
}
