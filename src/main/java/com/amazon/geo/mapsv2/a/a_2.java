package com.amazon.geo.mapsv2.a;

/**
 * Resource IDs used by the maps client library.
 */
public final class a_2 {
    /**
     * String resource IDs for messages shown to the user.
     */
    public static final class c {

        /**
         * Each value must equal the ID in the generated resource table; changing a number by hand
         * makes lookups return a different resource.
         */
        public static final int amazon_maps_unhandled_title = 2131230992;
        public static final int amazon_maps_service_update_title = 2131230991;
        public static final int amazon_maps_service_update_message = 2131230990;
        public static final int amazon_maps_service_update_manual_message = 2131230989;
        public static final int amazon_maps_service_missing_title = 2131230988;
        public static final int amazon_maps_service_missing_manual_message = 2131230986;
        public static final int amazon_maps_service_missing_message = 2131230987;
        public static final int amazon_maps_update = 2131230993;
        public static final int amazon_maps_api_build = 2131231007;

    }

    /**
     * Integer resource IDs holding version information.
     */
    public static final class b_2 {

        /**
         * These are integer resources, so they are read as numbers rather than strings.
         */
        public static final int amazon_maps_services_version = 2131427340;
        public static final int amazon_maps_client_lib_version = 2131427339;

    }

    /**
     * Raw resource ID naming a replacement class.
     */
    public static final class a_3 {

        /**
         * This is a raw resource, so its content is read as a stream.
         */
        public static final int amazon_maps_class_replacer = 2131492869;

    }

}
