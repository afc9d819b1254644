package com.obbedor.AWS;

import com.amazonaws.regions.Regions;

/**
 * Cognito and region settings; BUCKET_NAME is public and non-final, so any code may reassign it.
 */
public class AWSKeys {

    //AWS keys for Cognito Pool

    protected static final String COGNITO_POOL_ID ="YOUR_COGNITO_POOL_ID";

    //AWS region


    protected static final Regions MY_REGION = Regions.AP_SOUTH_1;


    //bucket name


    public static String BUCKET_NAME = "";
}
