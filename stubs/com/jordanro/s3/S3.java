// Stand-in for the maker's com.jordanro S3 helper, which no registry serves: written from its
// callers over the served AWS SDK. The system property s3.endpoint points it at another S3 server.
package com.jordanro.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class S3 {
	static AmazonS3Client client;

	public static void init(String accessKey, String secretKey) {
		client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
		String endpoint = System.getProperty("s3.endpoint");
		if (endpoint != null) {
			client.setEndpoint(endpoint);
			client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
		}
	}

	public static List<S3ObjectSummary> getAllObjectsForBucket(String bucket, String prefix) {
		List<S3ObjectSummary> result = new ArrayList<S3ObjectSummary>();
		ObjectListing listing = client.listObjects(bucket, prefix);
		result.addAll(listing.getObjectSummaries());
		while (listing.isTruncated()) {
			listing = client.listNextBatchOfObjects(listing);
			result.addAll(listing.getObjectSummaries());
		}
		return result;
	}

	public static InputStream getDataForObject(String bucket, String key) {
		return client.getObject(bucket, key).getObjectContent();
	}
}
