/*
 * Holds the S3 naming constants and sets up the S3 helper with an access and secret key read from
 * a properties resource located relative to this class's package.
 */
package com.alsanex.util;

import com.jordanro.s3.S3;

import java.io.IOException;
import java.util.Properties;

public class Aws {
	public static final String NAME_SEPERATOR = "_";
	public static final String FILE_SEPERATOR = "/";
	public static final String BUCKET_NAME = "alsanex";

	public static void initS3() throws IOException {
		Properties properties = new Properties();
		// If the resource is missing, the stream is null and load throws.
		properties.load(Aws.class.getResourceAsStream("AwsCredentials.properties"));
		String accessKey = properties.getProperty("accessKey");
		String secretKey = properties.getProperty("secretKey");
		S3.init(accessKey, secretKey);
	}
}
