package com.cylelio.im;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.cylelio.im.v11";
   public static final boolean DEBUG = false;
   public static final String FLAVOR = "standard";
   public static final String GZ_EDGE_API = "";
   public static final String GZ_EDGE_FILES = "";
   public static final String GZ_EDGE_WS = "";
   public static final boolean EDGE_FIRST = false;
   public static final int H5_BASE_VERSION = 15;
   public static final String ROUTE_PROFILE = "OFFSHORE_NOEDGE";
   public static final String BUILD_TYPE = "release";
   public static final int VERSION_CODE = 15;
   public static final String VERSION_NAME = "1.1.9";
}
