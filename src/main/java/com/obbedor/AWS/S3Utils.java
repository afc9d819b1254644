package com.obbedor.AWS;

import android.content.Context;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;

import java.util.Date;

public class S3Utils {

    // A presigned URL stays valid for one hour
    private static final long SHARE_URL_VALIDITY = 1000 * 60 * 60;

    /**
     * Presigned GET URL for the file that inFileURL names (its last path segment, without the
     * query) in AWSKeys.BUCKET_NAME, signed with the Cognito pool's credentials.
     */
    public static String generates3ShareUrl(Context inContext, String inFileURL) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                inContext.getApplicationContext(), AWSKeys.COGNITO_POOL_ID, AWSKeys.MY_REGION);
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(AWSKeys.MY_REGION));

        String key = inFileURL.split("\\?")[0];
        key = key.substring(key.lastIndexOf("/") + 1);

        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(AWSKeys.BUCKET_NAME, key);
        request.setMethod(HttpMethod.GET);
        request.setExpiration(new Date(System.currentTimeMillis() + SHARE_URL_VALIDITY));
        return s3Client.generatePresignedUrl(request).toString();
    }
}
