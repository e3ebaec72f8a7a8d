/*
 * Colon-separated cache keys for file deploy and cancel-deploy entries.
 */
package com.branovik.km.constants;

public class CacheKeyConst {

    public  static final String FILE_DEPLOY = "km:file:deploy";
    public  static final String FILE_CANCEL_DEPLOY = "km:file:cancelDeploy";
}
