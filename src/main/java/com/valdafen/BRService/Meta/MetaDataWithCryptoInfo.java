/*
 * Metadata whose field list adds crypto file name and size keys to the five base names, giving
 * seven entries.
 */
package com.valdafen.BRService.Meta;

/**
 * crypt 정보를 갖고 있는 MetaData
 *
 */
public class MetaDataWithCryptoInfo extends BRSMetaData{

	public static final String BRS_META_CRYPTO_FILE_NAME = "brsMetaCryptoFileName";
	public static final String BRS_META_CRYPTO_FILE_SIZE = "brsMetaCryptoFileSize";
	public MetaDataWithCryptoInfo() {
		super();

		addField(BRS_META_CRYPTO_FILE_NAME);
		addField(BRS_META_CRYPTO_FILE_SIZE);
	}
}
