/*
 * Declares a class whose main method takes arguments and does nothing.
 */
package lg.uboxtools.backup.activity;

public class Snippet {
	public static void main(String[] args) {
	}
}
