package za.co.cyrivel.bookoff.servicelib;

public final class R {
    public static final class drawable {
        public static final int amen_ico_facilities_24hrs = 2130837623;
        public static final int amen_ico_facilities_accessible = 2130837624;
        public static final int amen_ico_facilities_aircon = 2130837625;
        public static final int amen_ico_facilities_airstrip = 2130837626;
        public static final int amen_ico_facilities_baby = 2130837627;
        public static final int amen_ico_facilities_bar = 2130837628;
        public static final int amen_ico_facilities_business = 2130837629;
        public static final int amen_ico_facilities_chapel = 2130837630;
        public static final int amen_ico_facilities_fastfood = 2130837631;
        public static final int amen_ico_facilities_firstaid = 2130837632;
        public static final int amen_ico_facilities_general_info = 2130837633;
        public static final int amen_ico_facilities_golf = 2130837634;
        public static final int amen_ico_facilities_gym = 2130837635;
        public static final int amen_ico_facilities_harbour = 2130837636;
        public static final int amen_ico_facilities_highway = 2130837637;
        public static final int amen_ico_facilities_internet = 2130837638;
        public static final int amen_ico_facilities_lifeguards = 2130837639;
        public static final int amen_ico_facilities_observatory = 2130837640;
        public static final int amen_ico_facilities_parking = 2130837641;
        public static final int amen_ico_facilities_penguins = 2130837642;
        public static final int amen_ico_facilities_pool = 2130837643;
        public static final int amen_ico_facilities_restaurant = 2130837644;
        public static final int amen_ico_facilities_room_service = 2130837645;
        public static final int amen_ico_facilities_safe = 2130837646;
        public static final int amen_ico_facilities_smoking = 2130837647;
        public static final int amen_ico_facilities_stadium = 2130837648;
        public static final int amen_ico_facilities_station = 2130837649;
        public static final int amen_ico_facilities_surf = 2130837650;
        public static final int amen_ico_facilities_trailerpark = 2130837651;
        public static final int amen_ico_facilities_tv = 2130837652;
        public static final int amen_ico_facilities_viewpoint = 2130837653;
        public static final int amen_ico_facilities_washingmachine = 2130837654;
        public static final int amen_ico_facilities_wifi = 2130837655;
        public static final int amen_ico_facilities_wine = 2130837656;
        public static final int home_promo_flights_cape_town = 2130837775;
        public static final int home_promo_flights_durban = 2130837776;
        public static final int home_promo_flights_east_london = 2130837777;
        public static final int home_promo_flights_george = 2130837778;
        public static final int home_promo_flights_johannesburg = 2130837779;
        public static final int home_promo_flights_kimberly = 2130837780;
        public static final int home_promo_flights_port_elizabeth = 2130837781;
        public static final int home_promo_flights_upington = 2130837782;
        public static final int ic_launcher = 2130837785;
        public static final int logo_airline_airlink = 2130837837;
        public static final int logo_airline_ba = 2130837838;
        public static final int logo_airline_kulula = 2130837843;
        public static final int logo_airline_mango = 2130837844;
        public static final int logo_airline_sa_express = 2130837845;
        public static final int logo_airline_saa = 2130837846;
    }

    public static final class string {
        public static final int app_name = 2131165220;
    }

    public static final class style {
        public static final int AppTheme = 2131427432;
    }
}
