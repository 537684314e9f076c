package com.alnero.qqq.frontend.android.mobileapp;

public final class R
{
   private R()
   {
   }



   public static final class drawable
   {
      private drawable() {}

      public static int _0fps = 2131230760;

      public static int _0fps_select = 2131230761;

      public static int _0k = 2131230762;

      public static int _0mp = 2131230763;

      public static int _1mp = 2131230764;

      public static int _23 = 2131230765;

      public static int _2mp = 2131230766;

      public static int _3mp = 2131230767;

      public static int _4mp = 2131230768;

      public static int _5mp = 2131230769;

      public static int _60 = 2131230770;

      public static int _6mp = 2131230771;

      public static int _7mp = 2131230772;

      public static int _8_up_rating = 2131230773;

      public static int _8mp = 2131230774;

      public static int _9mp = 2131230775;

      public static int __ft_apart = 2131230776;

      public static int _d_rotation = 2131230777;

      public static int _g = 2131230778;

      public static int _g_mobiledata = 2131230779;

      public static int _g_plus_mobiledata = 2131230780;

      public static int _k = 2131230781;

      public static int _k_plus = 2131230782;

      public static int _mp = 2131230783;

      public static int _p = 2131230784;

      public static int _x_mobiledata = 2131230785;

      public static int abc = 2131230786;

      public static int ac_unit = 2131230866;

      public static int access_alarm = 2131230867;

      public static int access_alarms = 2131230868;

      public static int access_time = 2131230869;

      public static int access_time_filled = 2131230870;

      public static int accessibility = 2131230871;

      public static int accessibility_new = 2131230872;

      public static int accessible = 2131230873;

      public static int accessible_forward = 2131230874;

      public static int account_balance = 2131230875;

      public static int account_balance_wallet = 2131230876;

      public static int account_box = 2131230877;

      public static int account_circle = 2131230878;

      public static int account_tree = 2131230879;

      public static int ad_units = 2131230880;

      public static int adb = 2131230881;

      public static int add = 2131230882;

      public static int add_a_photo = 2131230883;

      public static int add_alarm = 2131230884;

      public static int add_alert = 2131230885;

      public static int add_box = 2131230886;

      public static int add_business = 2131230887;

      public static int add_call = 2131230888;

      public static int add_card = 2131230889;

      public static int add_chart = 2131230890;

      public static int add_circle = 2131230891;

      public static int add_circle_outline = 2131230892;

      public static int add_comment = 2131230893;

      public static int add_home = 2131230894;

      public static int add_home_work = 2131230895;

      public static int add_ic_call = 2131230896;

      public static int add_link = 2131230897;

      public static int add_location = 2131230898;

      public static int add_location_alt = 2131230899;

      public static int add_moderator = 2131230900;

      public static int add_photo_alternate = 2131230901;

      public static int add_reaction = 2131230902;

      public static int add_road = 2131230903;

      public static int add_shopping_cart = 2131230904;

      public static int add_task = 2131230905;

      public static int add_to_drive = 2131230906;

      public static int add_to_home_screen = 2131230907;

      public static int add_to_photos = 2131230908;

      public static int add_to_queue = 2131230909;

      public static int addchart = 2131230910;

      public static int adf_scanner = 2131230911;

      public static int adjust = 2131230912;

      public static int admin_panel_settings = 2131230913;

      public static int ads_click = 2131230914;

      public static int agriculture = 2131230915;

      public static int air = 2131230916;

      public static int airline_seat_flat = 2131230917;

      public static int airline_seat_flat_angled = 2131230918;

      public static int airline_seat_individual_suite = 2131230919;

      public static int airline_seat_legroom_extra = 2131230920;

      public static int airline_seat_legroom_normal = 2131230921;

      public static int airline_seat_legroom_reduced = 2131230922;

      public static int airline_seat_recline_extra = 2131230923;

      public static int airline_seat_recline_normal = 2131230924;

      public static int airline_stops = 2131230925;

      public static int airlines = 2131230926;

      public static int airplane_ticket = 2131230927;

      public static int airplanemode_active = 2131230928;

      public static int airplanemode_inactive = 2131230929;

      public static int airplay = 2131230930;

      public static int airport_shuttle = 2131230931;

      public static int alarm = 2131230932;

      public static int alarm_add = 2131230933;

      public static int alarm_off = 2131230934;

      public static int alarm_on = 2131230935;

      public static int album = 2131230936;

      public static int align_horizontal_center = 2131230937;

      public static int align_horizontal_left = 2131230938;

      public static int align_horizontal_right = 2131230939;

      public static int align_vertical_bottom = 2131230940;

      public static int align_vertical_center = 2131230941;

      public static int align_vertical_top = 2131230942;

      public static int all_inbox = 2131230943;

      public static int all_inclusive = 2131230944;

      public static int all_out = 2131230945;

      public static int alt_route = 2131230946;

      public static int alternate_email = 2131230947;

      public static int amp_stories = 2131230948;

      public static int analytics = 2131230949;

      public static int anchor = 2131230950;

      public static int android = 2131230951;

      public static int animation = 2131230952;

      public static int announcement = 2131230953;

      public static int aod = 2131230954;

      public static int apartment = 2131230955;

      public static int api = 2131230956;

      public static int app_blocking = 2131230957;

      public static int app_registration = 2131230958;

      public static int app_settings_alt = 2131230959;

      public static int app_shortcut = 2131230960;

      public static int approval = 2131230961;

      public static int apps = 2131230962;

      public static int apps_outage = 2131230963;

      public static int architecture = 2131230964;

      public static int archive = 2131230965;

      public static int area_chart = 2131230966;

      public static int arrow_back = 2131230967;

      public static int arrow_back_ios = 2131230968;

      public static int arrow_back_ios_new = 2131230969;

      public static int arrow_circle_down = 2131230970;

      public static int arrow_circle_left = 2131230971;

      public static int arrow_circle_right = 2131230972;

      public static int arrow_circle_up = 2131230973;

      public static int arrow_downward = 2131230974;

      public static int arrow_drop_down = 2131230975;

      public static int arrow_drop_down_circle = 2131230976;

      public static int arrow_drop_up = 2131230977;

      public static int arrow_forward = 2131230978;

      public static int arrow_forward_ios = 2131230979;

      public static int arrow_left = 2131230980;

      public static int arrow_outward = 2131230981;

      public static int arrow_right = 2131230982;

      public static int arrow_right_alt = 2131230983;

      public static int arrow_upward = 2131230984;

      public static int art_track = 2131230985;

      public static int article = 2131230986;

      public static int aspect_ratio = 2131230987;

      public static int assessment = 2131230988;

      public static int assignment = 2131230989;

      public static int assignment_add = 2131230990;

      public static int assignment_ind = 2131230991;

      public static int assignment_late = 2131230992;

      public static int assignment_return = 2131230993;

      public static int assignment_returned = 2131230994;

      public static int assignment_turned_in = 2131230995;

      public static int assist_walker = 2131230996;

      public static int assistant = 2131230997;

      public static int assistant_direction = 2131230998;

      public static int assistant_navigation = 2131230999;

      public static int assistant_photo = 2131231000;

      public static int assured_workload = 2131231001;

      public static int atm = 2131231002;

      public static int attach_email = 2131231003;

      public static int attach_file = 2131231004;

      public static int attach_money = 2131231005;

      public static int attachment = 2131231006;

      public static int attractions = 2131231007;

      public static int attribution = 2131231008;

      public static int audio_file = 2131231009;

      public static int audiotrack = 2131231010;

      public static int auto_awesome = 2131231011;

      public static int auto_awesome_mosaic = 2131231012;

      public static int auto_awesome_motion = 2131231013;

      public static int auto_delete = 2131231014;

      public static int auto_fix_high = 2131231015;

      public static int auto_fix_normal = 2131231016;

      public static int auto_fix_off = 2131231017;

      public static int auto_graph = 2131231018;

      public static int auto_mode = 2131231019;

      public static int auto_stories = 2131231020;

      public static int autofps_select = 2131231021;

      public static int autorenew = 2131231022;

      public static int av_timer = 2131231023;

      public static int baby_changing_station = 2131231026;

      public static int back_hand = 2131231027;

      public static int backpack = 2131231028;

      public static int backspace = 2131231029;

      public static int backup = 2131231030;

      public static int backup_table = 2131231031;

      public static int badge = 2131231032;

      public static int bakery_dining = 2131231033;

      public static int balance = 2131231034;

      public static int balcony = 2131231035;

      public static int ballot = 2131231036;

      public static int bar_chart = 2131231037;

      public static int barcode_reader = 2131231038;

      public static int batch_prediction = 2131231039;

      public static int bathroom = 2131231040;

      public static int bathtub = 2131231041;

      public static int battery_0_bar = 2131231042;

      public static int battery_1_bar = 2131231043;

      public static int battery_2_bar = 2131231044;

      public static int battery_3_bar = 2131231045;

      public static int battery_4_bar = 2131231046;

      public static int battery_5_bar = 2131231047;

      public static int battery_6_bar = 2131231048;

      public static int battery_alert = 2131231049;

      public static int battery_charging_full = 2131231050;

      public static int battery_full = 2131231051;

      public static int battery_saver = 2131231052;

      public static int battery_std = 2131231053;

      public static int battery_unknown = 2131231054;

      public static int beach_access = 2131231055;

      public static int bed = 2131231056;

      public static int bedroom_baby = 2131231057;

      public static int bedroom_child = 2131231058;

      public static int bedroom_parent = 2131231059;

      public static int bedtime = 2131231060;

      public static int bedtime_off = 2131231061;

      public static int beenhere = 2131231062;

      public static int bento = 2131231063;

      public static int bike_scooter = 2131231064;

      public static int biotech = 2131231065;

      public static int blender = 2131231066;

      public static int blind = 2131231067;

      public static int blinds = 2131231068;

      public static int blinds_closed = 2131231069;

      public static int block = 2131231070;

      public static int block_flipped = 2131231071;

      public static int bloodtype = 2131231072;

      public static int bluetooth = 2131231073;

      public static int bluetooth_audio = 2131231074;

      public static int bluetooth_connected = 2131231075;

      public static int bluetooth_disabled = 2131231076;

      public static int bluetooth_drive = 2131231077;

      public static int bluetooth_searching = 2131231078;

      public static int blur_circular = 2131231079;

      public static int blur_linear = 2131231080;

      public static int blur_off = 2131231081;

      public static int blur_on = 2131231082;

      public static int bolt = 2131231083;

      public static int book = 2131231084;

      public static int book_online = 2131231085;

      public static int bookmark = 2131231086;

      public static int bookmark_add = 2131231087;

      public static int bookmark_added = 2131231088;

      public static int bookmark_border = 2131231089;

      public static int bookmark_remove = 2131231090;

      public static int bookmarks = 2131231091;

      public static int border_all = 2131231092;

      public static int border_bottom = 2131231093;

      public static int border_clear = 2131231094;

      public static int border_color = 2131231095;

      public static int border_horizontal = 2131231096;

      public static int border_inner = 2131231097;

      public static int border_left = 2131231098;

      public static int border_outer = 2131231099;

      public static int border_right = 2131231100;

      public static int border_style = 2131231101;

      public static int border_top = 2131231102;

      public static int border_vertical = 2131231103;

      public static int boy = 2131231104;

      public static int branding_watermark = 2131231105;

      public static int breakfast_dining = 2131231106;

      public static int brightness_1 = 2131231107;

      public static int brightness_2 = 2131231108;

      public static int brightness_3 = 2131231109;

      public static int brightness_4 = 2131231110;

      public static int brightness_5 = 2131231111;

      public static int brightness_6 = 2131231112;

      public static int brightness_7 = 2131231113;

      public static int brightness_auto = 2131231114;

      public static int brightness_high = 2131231115;

      public static int brightness_low = 2131231116;

      public static int brightness_medium = 2131231117;

      public static int broadcast_on_home = 2131231118;

      public static int broadcast_on_personal = 2131231119;

      public static int broken_image = 2131231120;

      public static int browse_gallery = 2131231121;

      public static int browser_not_supported = 2131231122;

      public static int browser_updated = 2131231123;

      public static int brunch_dining = 2131231124;

      public static int brush = 2131231125;

      public static int bubble_chart = 2131231134;

      public static int bug_report = 2131231135;

      public static int build = 2131231136;

      public static int build_circle = 2131231137;

      public static int bungalow = 2131231138;

      public static int burst_mode = 2131231139;

      public static int bus_alert = 2131231140;

      public static int business = 2131231141;

      public static int business_center = 2131231142;

      public static int cabin = 2131231143;

      public static int cable = 2131231144;

      public static int cached = 2131231145;

      public static int cake = 2131231146;

      public static int calculate = 2131231147;

      public static int calendar_month = 2131231148;

      public static int calendar_today = 2131231149;

      public static int calendar_view_day = 2131231150;

      public static int calendar_view_month = 2131231151;

      public static int calendar_view_week = 2131231152;

      public static int call = 2131231153;

      public static int call_end = 2131231154;

      public static int call_made = 2131231155;

      public static int call_merge = 2131231156;

      public static int call_missed = 2131231157;

      public static int call_missed_outgoing = 2131231158;

      public static int call_received = 2131231159;

      public static int call_split = 2131231160;

      public static int call_to_action = 2131231161;

      public static int camera = 2131231162;

      public static int camera_alt = 2131231163;

      public static int camera_enhance = 2131231164;

      public static int camera_front = 2131231165;

      public static int camera_indoor = 2131231166;

      public static int camera_outdoor = 2131231167;

      public static int camera_rear = 2131231168;

      public static int camera_roll = 2131231169;

      public static int cameraswitch = 2131231170;

      public static int campaign = 2131231171;

      public static int cancel = 2131231172;

      public static int cancel_presentation = 2131231173;

      public static int cancel_schedule_send = 2131231174;

      public static int candlestick_chart = 2131231175;

      public static int car_crash = 2131231176;

      public static int car_rental = 2131231177;

      public static int car_repair = 2131231178;

      public static int card_giftcard = 2131231179;

      public static int card_membership = 2131231180;

      public static int card_travel = 2131231181;

      public static int carpenter = 2131231182;

      public static int cases = 2131231183;

      public static int casino = 2131231184;

      public static int cast = 2131231185;

      public static int cast_connected = 2131231186;

      public static int cast_for_education = 2131231187;

      public static int castle = 2131231188;

      public static int catching_pokemon = 2131231189;

      public static int category = 2131231190;

      public static int celebration = 2131231191;

      public static int cell_tower = 2131231192;

      public static int cell_wifi = 2131231193;

      public static int center_focus_strong = 2131231194;

      public static int center_focus_weak = 2131231195;

      public static int chair = 2131231196;

      public static int chair_alt = 2131231197;

      public static int chalet = 2131231198;

      public static int change_circle = 2131231199;

      public static int change_history = 2131231200;

      public static int charging_station = 2131231201;

      public static int chat = 2131231202;

      public static int chat_bubble = 2131231203;

      public static int chat_bubble_outline = 2131231204;

      public static int check = 2131231205;

      public static int check_box = 2131231206;

      public static int check_box_outline_blank = 2131231207;

      public static int check_circle = 2131231208;

      public static int check_circle_outline = 2131231209;

      public static int checklist = 2131231210;

      public static int checklist_rtl = 2131231211;

      public static int checkroom = 2131231212;

      public static int chevron_left = 2131231213;

      public static int chevron_right = 2131231214;

      public static int child_care = 2131231215;

      public static int child_friendly = 2131231216;

      public static int chrome_reader_mode = 2131231217;

      public static int church = 2131231218;

      public static int circle = 2131231219;

      public static int circle_notifications = 2131231220;

      public static int clean_hands = 2131231221;

      public static int cleaning_services = 2131231222;

      public static int clear = 2131231223;

      public static int clear_all = 2131231224;

      public static int close = 2131231225;

      public static int close_fullscreen = 2131231226;

      public static int closed_caption = 2131231227;

      public static int closed_caption_disabled = 2131231228;

      public static int closed_caption_off = 2131231229;

      public static int cloud = 2131231230;

      public static int cloud_circle = 2131231231;

      public static int cloud_done = 2131231232;

      public static int cloud_download = 2131231233;

      public static int cloud_off = 2131231234;

      public static int cloud_queue = 2131231235;

      public static int cloud_sync = 2131231236;

      public static int cloud_upload = 2131231237;

      public static int cloudy_snowing = 2131231238;

      public static int co2 = 2131231239;

      public static int co_present = 2131231240;

      public static int code = 2131231241;

      public static int code_off = 2131231242;

      public static int coffee = 2131231243;

      public static int coffee_maker = 2131231244;

      public static int collections = 2131231245;

      public static int collections_bookmark = 2131231246;

      public static int color_lens = 2131231247;

      public static int colorize = 2131231248;

      public static int comment = 2131231249;

      public static int comment_bank = 2131231250;

      public static int comments_disabled = 2131231251;

      public static int commit = 2131231252;

      public static int commute = 2131231253;

      public static int compare = 2131231254;

      public static int compare_arrows = 2131231255;

      public static int compass_calibration = 2131231256;

      public static int compost = 2131231257;

      public static int compress = 2131231258;

      public static int computer = 2131231259;

      public static int confirmation_number = 2131231260;

      public static int connect_without_contact = 2131231261;

      public static int connected_tv = 2131231262;

      public static int connecting_airports = 2131231263;

      public static int construction = 2131231264;

      public static int contact_emergency = 2131231265;

      public static int contact_mail = 2131231266;

      public static int contact_page = 2131231267;

      public static int contact_phone = 2131231268;

      public static int contact_support = 2131231269;

      public static int contactless = 2131231270;

      public static int contacts = 2131231271;

      public static int content_copy = 2131231272;

      public static int content_cut = 2131231273;

      public static int content_paste = 2131231274;

      public static int content_paste_go = 2131231275;

      public static int content_paste_off = 2131231276;

      public static int content_paste_search = 2131231277;

      public static int contrast = 2131231278;

      public static int control_camera = 2131231279;

      public static int control_point = 2131231280;

      public static int control_point_duplicate = 2131231281;

      public static int conveyor_belt = 2131231282;

      public static int cookie = 2131231283;

      public static int copy_all = 2131231284;

      public static int copyright = 2131231285;

      public static int coronavirus = 2131231286;

      public static int corporate_fare = 2131231287;

      public static int cottage = 2131231288;

      public static int countertops = 2131231289;

      public static int create = 2131231290;

      public static int create_new_folder = 2131231291;

      public static int credit_card = 2131231292;

      public static int credit_card_off = 2131231293;

      public static int credit_score = 2131231294;

      public static int crib = 2131231295;

      public static int crisis_alert = 2131231296;

      public static int crop = 2131231297;

      public static int crop_16_9 = 2131231298;

      public static int crop_3_2 = 2131231299;

      public static int crop_5_4 = 2131231300;

      public static int crop_7_5 = 2131231301;

      public static int crop_din = 2131231302;

      public static int crop_free = 2131231303;

      public static int crop_landscape = 2131231304;

      public static int crop_original = 2131231305;

      public static int crop_portrait = 2131231306;

      public static int crop_rotate = 2131231307;

      public static int crop_square = 2131231308;

      public static int cruelty_free = 2131231309;

      public static int css = 2131231310;

      public static int currency_bitcoin = 2131231311;

      public static int currency_exchange = 2131231312;

      public static int currency_franc = 2131231313;

      public static int currency_lira = 2131231314;

      public static int currency_pound = 2131231315;

      public static int currency_ruble = 2131231316;

      public static int currency_rupee = 2131231317;

      public static int currency_yen = 2131231318;

      public static int currency_yuan = 2131231319;

      public static int curtains = 2131231320;

      public static int curtains_closed = 2131231321;

      public static int cyclone = 2131231322;

      public static int dangerous = 2131231323;

      public static int dark_mode = 2131231324;

      public static int dashboard = 2131231325;

      public static int dashboard_customize = 2131231326;

      public static int data_array = 2131231327;

      public static int data_exploration = 2131231328;

      public static int data_object = 2131231329;

      public static int data_saver_off = 2131231330;

      public static int data_saver_on = 2131231331;

      public static int data_thresholding = 2131231332;

      public static int data_usage = 2131231333;

      public static int dataset = 2131231334;

      public static int dataset_linked = 2131231335;

      public static int date_range = 2131231336;

      public static int deblur = 2131231337;

      public static int deck = 2131231338;

      public static int dehaze = 2131231339;

      public static int delete = 2131231340;

      public static int delete_forever = 2131231341;

      public static int delete_outline = 2131231342;

      public static int delete_sweep = 2131231343;

      public static int delivery_dining = 2131231344;

      public static int density_large = 2131231345;

      public static int density_medium = 2131231346;

      public static int density_small = 2131231347;

      public static int departure_board = 2131231348;

      public static int description = 2131231349;

      public static int deselect = 2131231350;

      public static int design_services = 2131231355;

      public static int desk = 2131231357;

      public static int desktop_access_disabled = 2131231358;

      public static int desktop_mac = 2131231359;

      public static int desktop_windows = 2131231360;

      public static int details = 2131231361;

      public static int developer_board = 2131231362;

      public static int developer_board_off = 2131231363;

      public static int developer_mode = 2131231364;

      public static int device_hub = 2131231365;

      public static int device_thermostat = 2131231366;

      public static int device_unknown = 2131231367;

      public static int devices = 2131231368;

      public static int devices_fold = 2131231369;

      public static int devices_other = 2131231370;

      public static int dew_point = 2131231371;

      public static int dialer_sip = 2131231372;

      public static int dialpad = 2131231373;

      public static int diamond = 2131231374;

      public static int difference = 2131231375;

      public static int dining = 2131231376;

      public static int dinner_dining = 2131231377;

      public static int directions = 2131231378;

      public static int directions_bike = 2131231379;

      public static int directions_boat = 2131231380;

      public static int directions_boat_filled = 2131231381;

      public static int directions_bus = 2131231382;

      public static int directions_bus_filled = 2131231383;

      public static int directions_car = 2131231384;

      public static int directions_car_filled = 2131231385;

      public static int directions_off = 2131231386;

      public static int directions_railway = 2131231387;

      public static int directions_railway_filled = 2131231388;

      public static int directions_run = 2131231389;

      public static int directions_subway = 2131231390;

      public static int directions_subway_filled = 2131231391;

      public static int directions_transit = 2131231392;

      public static int directions_transit_filled = 2131231393;

      public static int directions_walk = 2131231394;

      public static int dirty_lens = 2131231395;

      public static int disabled_by_default = 2131231396;

      public static int disabled_visible = 2131231397;

      public static int disc_full = 2131231398;

      public static int discount = 2131231399;

      public static int display_settings = 2131231400;

      public static int diversity_1 = 2131231401;

      public static int diversity_2 = 2131231402;

      public static int diversity_3 = 2131231403;

      public static int dns = 2131231404;

      public static int do_disturb = 2131231405;

      public static int do_disturb_alt = 2131231406;

      public static int do_disturb_off = 2131231407;

      public static int do_disturb_on = 2131231408;

      public static int do_not_disturb = 2131231409;

      public static int do_not_disturb_alt = 2131231410;

      public static int do_not_disturb_off = 2131231411;

      public static int do_not_disturb_on = 2131231412;

      public static int do_not_disturb_on_total_silence = 2131231413;

      public static int do_not_step = 2131231414;

      public static int do_not_touch = 2131231415;

      public static int dock = 2131231416;

      public static int document_scanner = 2131231417;

      public static int domain = 2131231418;

      public static int domain_add = 2131231419;

      public static int domain_disabled = 2131231420;

      public static int domain_verification = 2131231421;

      public static int done = 2131231422;

      public static int done_all = 2131231423;

      public static int done_outline = 2131231424;

      public static int donut_large = 2131231425;

      public static int donut_small = 2131231426;

      public static int door_back = 2131231427;

      public static int door_front = 2131231428;

      public static int door_sliding = 2131231429;

      public static int doorbell = 2131231430;

      public static int double_arrow = 2131231431;

      public static int downhill_skiing = 2131231432;

      public static int download = 2131231433;

      public static int download_done = 2131231434;

      public static int download_for_offline = 2131231435;

      public static int downloading = 2131231436;

      public static int drafts = 2131231437;

      public static int drag_handle = 2131231438;

      public static int drag_indicator = 2131231439;

      public static int draw = 2131231440;

      public static int drive_eta = 2131231441;

      public static int drive_file_move = 2131231442;

      public static int drive_file_move_outline = 2131231443;

      public static int drive_file_move_rtl = 2131231444;

      public static int drive_file_rename_outline = 2131231445;

      public static int drive_folder_upload = 2131231446;

      public static int dry = 2131231447;

      public static int dry_cleaning = 2131231448;

      public static int duo = 2131231449;

      public static int dvr = 2131231450;

      public static int dynamic_feed = 2131231451;

      public static int dynamic_form = 2131231452;

      public static int e_mobiledata = 2131231453;

      public static int earbuds = 2131231454;

      public static int earbuds_battery = 2131231455;

      public static int east = 2131231456;

      public static int eco = 2131231457;

      public static int edgesensor_high = 2131231458;

      public static int edgesensor_low = 2131231459;

      public static int edit = 2131231460;

      public static int edit_attributes = 2131231461;

      public static int edit_calendar = 2131231462;

      public static int edit_document = 2131231463;

      public static int edit_location = 2131231464;

      public static int edit_location_alt = 2131231465;

      public static int edit_note = 2131231466;

      public static int edit_notifications = 2131231467;

      public static int edit_off = 2131231468;

      public static int edit_road = 2131231469;

      public static int edit_square = 2131231470;

      public static int egg = 2131231471;

      public static int egg_alt = 2131231472;

      public static int eject = 2131231473;

      public static int elderly = 2131231474;

      public static int elderly_woman = 2131231475;

      public static int electric_bike = 2131231476;

      public static int electric_bolt = 2131231477;

      public static int electric_car = 2131231478;

      public static int electric_meter = 2131231479;

      public static int electric_moped = 2131231480;

      public static int electric_rickshaw = 2131231481;

      public static int electric_scooter = 2131231482;

      public static int electrical_services = 2131231483;

      public static int elevator = 2131231484;

      public static int email = 2131231485;

      public static int emergency = 2131231486;

      public static int emergency_recording = 2131231487;

      public static int emergency_share = 2131231488;

      public static int emoji_emotions = 2131231489;

      public static int emoji_events = 2131231490;

      public static int emoji_flags = 2131231491;

      public static int emoji_food_beverage = 2131231492;

      public static int emoji_nature = 2131231493;

      public static int emoji_objects = 2131231494;

      public static int emoji_people = 2131231495;

      public static int emoji_symbols = 2131231496;

      public static int emoji_transportation = 2131231497;

      public static int energy_savings_leaf = 2131231498;

      public static int engineering = 2131231499;

      public static int enhanced_encryption = 2131231500;

      public static int equalizer = 2131231501;

      public static int error = 2131231502;

      public static int error_outline = 2131231503;

      public static int escalator = 2131231504;

      public static int escalator_warning = 2131231505;

      public static int euro = 2131231506;

      public static int euro_symbol = 2131231507;

      public static int ev_station = 2131231508;

      public static int event = 2131231509;

      public static int event_available = 2131231510;

      public static int event_busy = 2131231511;

      public static int event_note = 2131231512;

      public static int event_repeat = 2131231513;

      public static int event_seat = 2131231514;

      public static int exit_to_app = 2131231515;

      public static int expand = 2131231516;

      public static int expand_circle_down = 2131231517;

      public static int expand_less = 2131231518;

      public static int expand_more = 2131231519;

      public static int explicit = 2131231520;

      public static int explore = 2131231521;

      public static int explore_off = 2131231522;

      public static int exposure = 2131231523;

      public static int exposure_neg_1 = 2131231524;

      public static int exposure_neg_2 = 2131231525;

      public static int exposure_plus_1 = 2131231526;

      public static int exposure_plus_2 = 2131231527;

      public static int exposure_zero = 2131231528;

      public static int extension = 2131231529;

      public static int extension_off = 2131231530;

      public static int face = 2131231531;

      public static int face_2 = 2131231532;

      public static int face_3 = 2131231533;

      public static int face_4 = 2131231534;

      public static int face_5 = 2131231535;

      public static int face_6 = 2131231536;

      public static int face_retouching_natural = 2131231537;

      public static int face_retouching_off = 2131231538;

      public static int facebook = 2131231539;

      public static int fact_check = 2131231540;

      public static int factory = 2131231541;

      public static int family_restroom = 2131231542;

      public static int fast_forward = 2131231543;

      public static int fast_rewind = 2131231544;

      public static int fastfood = 2131231545;

      public static int favorite = 2131231546;

      public static int favorite_border = 2131231547;

      public static int fax = 2131231548;

      public static int featured_play_list = 2131231549;

      public static int featured_video = 2131231550;

      public static int feed = 2131231551;

      public static int feedback = 2131231552;

      public static int female = 2131231553;

      public static int fence = 2131231554;

      public static int festival = 2131231555;

      public static int fiber_dvr = 2131231556;

      public static int fiber_manual_record = 2131231557;

      public static int fiber_new = 2131231558;

      public static int fiber_pin = 2131231559;

      public static int fiber_smart_record = 2131231560;

      public static int file_copy = 2131231561;

      public static int file_download = 2131231562;

      public static int file_download_done = 2131231563;

      public static int file_download_off = 2131231564;

      public static int file_open = 2131231565;

      public static int file_present = 2131231566;

      public static int file_upload = 2131231567;

      public static int file_upload_off = 2131231568;

      public static int filter = 2131231569;

      public static int filter_1 = 2131231570;

      public static int filter_2 = 2131231571;

      public static int filter_3 = 2131231572;

      public static int filter_4 = 2131231573;

      public static int filter_5 = 2131231574;

      public static int filter_6 = 2131231575;

      public static int filter_7 = 2131231576;

      public static int filter_8 = 2131231577;

      public static int filter_9 = 2131231578;

      public static int filter_9_plus = 2131231579;

      public static int filter_alt = 2131231580;

      public static int filter_alt_off = 2131231581;

      public static int filter_b_and_w = 2131231582;

      public static int filter_center_focus = 2131231583;

      public static int filter_drama = 2131231584;

      public static int filter_frames = 2131231585;

      public static int filter_hdr = 2131231586;

      public static int filter_list = 2131231587;

      public static int filter_list_alt = 2131231588;

      public static int filter_list_off = 2131231589;

      public static int filter_none = 2131231590;

      public static int filter_tilt_shift = 2131231591;

      public static int filter_vintage = 2131231592;

      public static int find_in_page = 2131231593;

      public static int find_replace = 2131231594;

      public static int fingerprint = 2131231595;

      public static int fire_extinguisher = 2131231598;

      public static int fire_hydrant_alt = 2131231599;

      public static int fire_truck = 2131231600;

      public static int fireplace = 2131231601;

      public static int first_page = 2131231602;

      public static int fit_screen = 2131231603;

      public static int fitbit = 2131231604;

      public static int fitness_center = 2131231605;

      public static int flag = 2131231606;

      public static int flag_circle = 2131231607;

      public static int flaky = 2131231608;

      public static int flare = 2131231609;

      public static int flash_auto = 2131231610;

      public static int flash_off = 2131231611;

      public static int flash_on = 2131231612;

      public static int flashlight_off = 2131231613;

      public static int flashlight_on = 2131231614;

      public static int flatware = 2131231615;

      public static int flight = 2131231616;

      public static int flight_class = 2131231617;

      public static int flight_land = 2131231618;

      public static int flight_takeoff = 2131231619;

      public static int flip = 2131231620;

      public static int flip_camera_android = 2131231621;

      public static int flip_camera_ios = 2131231622;

      public static int flip_to_back = 2131231623;

      public static int flip_to_front = 2131231624;

      public static int flood = 2131231625;

      public static int flourescent = 2131231626;

      public static int fluorescent = 2131231627;

      public static int flutter_dash = 2131231628;

      public static int fmd_bad = 2131231629;

      public static int fmd_good = 2131231630;

      public static int foggy = 2131231631;

      public static int folder = 2131231632;

      public static int folder_copy = 2131231633;

      public static int folder_delete = 2131231634;

      public static int folder_off = 2131231635;

      public static int folder_open = 2131231636;

      public static int folder_shared = 2131231637;

      public static int folder_special = 2131231638;

      public static int folder_zip = 2131231639;

      public static int follow_the_signs = 2131231640;

      public static int font_download = 2131231641;

      public static int font_download_off = 2131231642;

      public static int food_bank = 2131231643;

      public static int forest = 2131231644;

      public static int fork_left = 2131231645;

      public static int fork_right = 2131231646;

      public static int forklift = 2131231647;

      public static int format_align_center = 2131231648;

      public static int format_align_justify = 2131231649;

      public static int format_align_left = 2131231650;

      public static int format_align_right = 2131231651;

      public static int format_bold = 2131231652;

      public static int format_clear = 2131231653;

      public static int format_color_fill = 2131231654;

      public static int format_color_reset = 2131231655;

      public static int format_color_text = 2131231656;

      public static int format_indent_decrease = 2131231657;

      public static int format_indent_increase = 2131231658;

      public static int format_italic = 2131231659;

      public static int format_line_spacing = 2131231660;

      public static int format_list_bulleted = 2131231661;

      public static int format_list_bulleted_add = 2131231662;

      public static int format_list_numbered = 2131231663;

      public static int format_list_numbered_rtl = 2131231664;

      public static int format_overline = 2131231665;

      public static int format_paint = 2131231666;

      public static int format_quote = 2131231667;

      public static int format_shapes = 2131231668;

      public static int format_size = 2131231669;

      public static int format_strikethrough = 2131231670;

      public static int format_textdirection_l_to_r = 2131231671;

      public static int format_textdirection_r_to_l = 2131231672;

      public static int format_underlined = 2131231673;

      public static int fort = 2131231674;

      public static int forum = 2131231675;

      public static int forward = 2131231676;

      public static int forward_10 = 2131231677;

      public static int forward_30 = 2131231678;

      public static int forward_5 = 2131231679;

      public static int forward_to_inbox = 2131231680;

      public static int foundation = 2131231681;

      public static int free_breakfast = 2131231682;

      public static int free_cancellation = 2131231683;

      public static int front_hand = 2131231684;

      public static int front_loader = 2131231685;

      public static int fullscreen = 2131231686;

      public static int fullscreen_exit = 2131231687;

      public static int functions = 2131231688;

      public static int g_mobiledata = 2131231689;

      public static int g_translate = 2131231690;

      public static int gamepad = 2131231691;

      public static int games = 2131231692;

      public static int garage = 2131231693;

      public static int gas_meter = 2131231694;

      public static int gavel = 2131231695;

      public static int generating_tokens = 2131231696;

      public static int gesture = 2131231697;

      public static int get_app = 2131231698;

      public static int gif = 2131231699;

      public static int gif_box = 2131231700;

      public static int girl = 2131231701;

      public static int gite = 2131231702;

      public static int golf_course = 2131231703;

      public static int gpp_bad = 2131231704;

      public static int gpp_good = 2131231705;

      public static int gpp_maybe = 2131231706;

      public static int gps_fixed = 2131231707;

      public static int gps_not_fixed = 2131231708;

      public static int gps_off = 2131231709;

      public static int grade = 2131231710;

      public static int gradient = 2131231711;

      public static int grading = 2131231712;

      public static int grain = 2131231713;

      public static int graphic_eq = 2131231714;

      public static int grass = 2131231715;

      public static int grid_3x3 = 2131231716;

      public static int grid_4x4 = 2131231717;

      public static int grid_goldenratio = 2131231718;

      public static int grid_off = 2131231719;

      public static int grid_on = 2131231720;

      public static int grid_view = 2131231721;

      public static int group = 2131231722;

      public static int group_add = 2131231723;

      public static int group_off = 2131231724;

      public static int group_remove = 2131231725;

      public static int group_work = 2131231726;

      public static int groups = 2131231727;

      public static int groups_2 = 2131231728;

      public static int groups_3 = 2131231729;

      public static int h_mobiledata = 2131231730;

      public static int h_plus_mobiledata = 2131231731;

      public static int hail = 2131231732;

      public static int handshake = 2131231733;

      public static int handyman = 2131231734;

      public static int hardware = 2131231735;

      public static int hd = 2131231736;

      public static int hdr_auto = 2131231737;

      public static int hdr_auto_select = 2131231738;

      public static int hdr_enhanced_select = 2131231739;

      public static int hdr_off = 2131231740;

      public static int hdr_off_select = 2131231741;

      public static int hdr_on = 2131231742;

      public static int hdr_on_select = 2131231743;

      public static int hdr_plus = 2131231744;

      public static int hdr_strong = 2131231745;

      public static int hdr_weak = 2131231746;

      public static int headphones = 2131231747;

      public static int headphones_battery = 2131231748;

      public static int headset = 2131231749;

      public static int headset_mic = 2131231750;

      public static int headset_off = 2131231751;

      public static int healing = 2131231752;

      public static int health_and_safety = 2131231753;

      public static int hearing = 2131231754;

      public static int hearing_disabled = 2131231755;

      public static int heart_broken = 2131231756;

      public static int heat_pump = 2131231757;

      public static int height = 2131231758;

      public static int help = 2131231759;

      public static int help_center = 2131231760;

      public static int help_outline = 2131231761;

      public static int hevc = 2131231762;

      public static int hexagon = 2131231763;

      public static int hide_image = 2131231764;

      public static int hide_source = 2131231765;

      public static int high_quality = 2131231766;

      public static int highlight = 2131231767;

      public static int highlight_alt = 2131231768;

      public static int highlight_off = 2131231769;

      public static int hiking = 2131231770;

      public static int history = 2131231771;

      public static int history_edu = 2131231772;

      public static int history_toggle_off = 2131231773;

      public static int hive = 2131231774;

      public static int hls = 2131231775;

      public static int hls_off = 2131231776;

      public static int holiday_village = 2131231777;

      public static int home = 2131231778;

      public static int home_filled = 2131231779;

      public static int home_max = 2131231780;

      public static int home_mini = 2131231781;

      public static int home_repair_service = 2131231782;

      public static int home_work = 2131231783;

      public static int horizontal_distribute = 2131231784;

      public static int horizontal_rule = 2131231785;

      public static int horizontal_split = 2131231786;

      public static int hot_tub = 2131231787;

      public static int hotel = 2131231788;

      public static int hotel_class = 2131231789;

      public static int hourglass_bottom = 2131231790;

      public static int hourglass_disabled = 2131231791;

      public static int hourglass_empty = 2131231792;

      public static int hourglass_full = 2131231793;

      public static int hourglass_top = 2131231794;

      public static int house = 2131231795;

      public static int house_siding = 2131231796;

      public static int houseboat = 2131231797;

      public static int how_to_reg = 2131231798;

      public static int how_to_vote = 2131231799;

      public static int html = 2131231800;

      public static int http = 2131231801;

      public static int https = 2131231802;

      public static int hub = 2131231803;

      public static int hvac = 2131231804;

      public static int ic_broken_image = 2131231806;

      public static int ice_skating = 2131231826;

      public static int icecream = 2131231827;

      public static int image = 2131231828;

      public static int image_aspect_ratio = 2131231829;

      public static int image_not_supported = 2131231830;

      public static int image_search = 2131231831;

      public static int imagesearch_roller = 2131231832;

      public static int import_contacts = 2131231833;

      public static int import_export = 2131231834;

      public static int important_devices = 2131231835;

      public static int inbox = 2131231836;

      public static int incomplete_circle = 2131231837;

      public static int indeterminate_check_box = 2131231838;

      public static int info = 2131231840;

      public static int info_outline = 2131231841;

      public static int input = 2131231842;

      public static int insert_chart = 2131231843;

      public static int insert_chart_outlined = 2131231844;

      public static int insert_comment = 2131231845;

      public static int insert_drive_file = 2131231846;

      public static int insert_emoticon = 2131231847;

      public static int insert_invitation = 2131231848;

      public static int insert_link = 2131231849;

      public static int insert_page_break = 2131231850;

      public static int insert_photo = 2131231851;

      public static int insights = 2131231852;

      public static int install_desktop = 2131231853;

      public static int install_mobile = 2131231854;

      public static int integration_instructions = 2131231855;

      public static int interests = 2131231856;

      public static int interpreter_mode = 2131231857;

      public static int inventory = 2131231858;

      public static int inventory_2 = 2131231859;

      public static int invert_colors = 2131231860;

      public static int invert_colors_off = 2131231861;

      public static int ios_share = 2131231862;

      public static int iron = 2131231863;

      public static int iso = 2131231864;

      public static int javascript = 2131231865;

      public static int join_full = 2131231866;

      public static int join_inner = 2131231867;

      public static int join_left = 2131231868;

      public static int join_right = 2131231869;

      public static int kayaking = 2131231870;

      public static int kebab_dining = 2131231871;

      public static int key = 2131231872;

      public static int key_off = 2131231873;

      public static int keyboard = 2131231874;

      public static int keyboard_alt = 2131231875;

      public static int keyboard_arrow_down = 2131231876;

      public static int keyboard_arrow_left = 2131231877;

      public static int keyboard_arrow_right = 2131231878;

      public static int keyboard_arrow_up = 2131231879;

      public static int keyboard_backspace = 2131231880;

      public static int keyboard_capslock = 2131231881;

      public static int keyboard_command_key = 2131231882;

      public static int keyboard_control_key = 2131231883;

      public static int keyboard_double_arrow_down = 2131231884;

      public static int keyboard_double_arrow_left = 2131231885;

      public static int keyboard_double_arrow_right = 2131231886;

      public static int keyboard_double_arrow_up = 2131231887;

      public static int keyboard_hide = 2131231888;

      public static int keyboard_option_key = 2131231889;

      public static int keyboard_return = 2131231890;

      public static int keyboard_tab = 2131231891;

      public static int keyboard_voice = 2131231892;

      public static int king_bed = 2131231893;

      public static int kitchen = 2131231894;

      public static int kitesurfing = 2131231895;

      public static int label = 2131231896;

      public static int label_important = 2131231897;

      public static int label_important_outline = 2131231898;

      public static int label_off = 2131231899;

      public static int label_outline = 2131231900;

      public static int lan = 2131231901;

      public static int landscape = 2131231902;

      public static int landslide = 2131231903;

      public static int language = 2131231904;

      public static int laptop = 2131231905;

      public static int laptop_chromebook = 2131231906;

      public static int laptop_mac = 2131231907;

      public static int laptop_windows = 2131231908;

      public static int last_page = 2131231909;

      public static int launch = 2131231910;

      public static int layers = 2131231911;

      public static int layers_clear = 2131231912;

      public static int leaderboard = 2131231913;

      public static int leak_add = 2131231914;

      public static int leak_remove = 2131231915;

      public static int legend_toggle = 2131231916;

      public static int lens = 2131231917;

      public static int lens_blur = 2131231918;

      public static int library_add = 2131231919;

      public static int library_add_check = 2131231920;

      public static int library_books = 2131231921;

      public static int library_music = 2131231922;

      public static int light = 2131231923;

      public static int light_mode = 2131231924;

      public static int lightbulb = 2131231925;

      public static int lightbulb_circle = 2131231926;

      public static int lightbulb_outline = 2131231927;

      public static int line_axis = 2131231928;

      public static int line_style = 2131231929;

      public static int line_weight = 2131231930;

      public static int linear_scale = 2131231931;

      public static int link = 2131231932;

      public static int link_off = 2131231933;

      public static int linked_camera = 2131231934;

      public static int liquor = 2131231935;

      public static int list = 2131231936;

      public static int list_alt = 2131231937;

      public static int live_help = 2131231938;

      public static int live_tv = 2131231939;

      public static int living = 2131231940;

      public static int loading_img = 2131231941;

      public static int local_activity = 2131231942;

      public static int local_airport = 2131231943;

      public static int local_atm = 2131231944;

      public static int local_bar = 2131231945;

      public static int local_cafe = 2131231946;

      public static int local_car_wash = 2131231947;

      public static int local_convenience_store = 2131231948;

      public static int local_dining = 2131231949;

      public static int local_drink = 2131231950;

      public static int local_fire_department = 2131231951;

      public static int local_florist = 2131231952;

      public static int local_gas_station = 2131231953;

      public static int local_grocery_store = 2131231954;

      public static int local_hospital = 2131231955;

      public static int local_hotel = 2131231956;

      public static int local_laundry_service = 2131231957;

      public static int local_library = 2131231958;

      public static int local_mall = 2131231959;

      public static int local_movies = 2131231960;

      public static int local_offer = 2131231961;

      public static int local_parking = 2131231962;

      public static int local_pharmacy = 2131231963;

      public static int local_phone = 2131231964;

      public static int local_pizza = 2131231965;

      public static int local_play = 2131231966;

      public static int local_police = 2131231967;

      public static int local_post_office = 2131231968;

      public static int local_printshop = 2131231969;

      public static int local_see = 2131231970;

      public static int local_shipping = 2131231971;

      public static int local_taxi = 2131231972;

      public static int location_city = 2131231973;

      public static int location_disabled = 2131231974;

      public static int location_off = 2131231975;

      public static int location_on = 2131231976;

      public static int location_pin = 2131231977;

      public static int location_searching = 2131231978;

      public static int lock = 2131231979;

      public static int lock_clock = 2131231980;

      public static int lock_open = 2131231981;

      public static int lock_outline = 2131231982;

      public static int lock_person = 2131231983;

      public static int lock_reset = 2131231984;

      public static int login = 2131231985;

      public static int logo_dev = 2131231986;

      public static int logout = 2131231987;

      public static int looks = 2131231988;

      public static int looks_3 = 2131231989;

      public static int looks_4 = 2131231990;

      public static int looks_5 = 2131231991;

      public static int looks_6 = 2131231992;

      public static int looks_one = 2131231993;

      public static int looks_two = 2131231994;

      public static int loop = 2131231995;

      public static int loupe = 2131231996;

      public static int low_priority = 2131231997;

      public static int loyalty = 2131231998;

      public static int lte_mobiledata = 2131231999;

      public static int lte_plus_mobiledata = 2131232000;

      public static int luggage = 2131232001;

      public static int lunch_dining = 2131232002;

      public static int lyrics = 2131232003;

      public static int macro_off = 2131232015;

      public static int mail = 2131232016;

      public static int mail_lock = 2131232017;

      public static int mail_outline = 2131232018;

      public static int male = 2131232019;

      public static int man = 2131232020;

      public static int man_2 = 2131232021;

      public static int man_3 = 2131232022;

      public static int man_4 = 2131232023;

      public static int manage_accounts = 2131232024;

      public static int manage_history = 2131232025;

      public static int manage_search = 2131232026;

      public static int map = 2131232027;

      public static int maps_home_work = 2131232028;

      public static int maps_ugc = 2131232029;

      public static int margin = 2131232030;

      public static int mark_as_unread = 2131232031;

      public static int mark_chat_read = 2131232032;

      public static int mark_chat_unread = 2131232033;

      public static int mark_email_read = 2131232034;

      public static int mark_email_unread = 2131232035;

      public static int mark_unread_chat_alt = 2131232036;

      public static int markunread = 2131232037;

      public static int markunread_mailbox = 2131232038;

      public static int masks = 2131232039;

      public static int maximize = 2131232050;

      public static int media_bluetooth_off = 2131232051;

      public static int media_bluetooth_on = 2131232052;

      public static int mediation = 2131232053;

      public static int medical_information = 2131232054;

      public static int medical_services = 2131232055;

      public static int medication = 2131232056;

      public static int medication_liquid = 2131232057;

      public static int meeting_room = 2131232058;

      public static int memory = 2131232059;

      public static int menu = 2131232060;

      public static int menu_book = 2131232061;

      public static int menu_open = 2131232062;

      public static int merge = 2131232063;

      public static int merge_type = 2131232064;

      public static int message = 2131232065;

      public static int mic = 2131232066;

      public static int mic_external_off = 2131232067;

      public static int mic_external_on = 2131232068;

      public static int mic_none = 2131232069;

      public static int mic_off = 2131232070;

      public static int microwave = 2131232071;

      public static int military_tech = 2131232072;

      public static int minimize = 2131232073;

      public static int minor_crash = 2131232074;

      public static int miscellaneous_services = 2131232075;

      public static int missed_video_call = 2131232076;

      public static int mms = 2131232077;

      public static int mobile_friendly = 2131232078;

      public static int mobile_off = 2131232079;

      public static int mobile_screen_share = 2131232080;

      public static int mobiledata_off = 2131232081;

      public static int mode = 2131232082;

      public static int mode_comment = 2131232083;

      public static int mode_edit = 2131232084;

      public static int mode_edit_outline = 2131232085;

      public static int mode_fan_off = 2131232086;

      public static int mode_night = 2131232087;

      public static int mode_of_travel = 2131232088;

      public static int mode_standby = 2131232089;

      public static int model_training = 2131232090;

      public static int monetization_on = 2131232091;

      public static int money = 2131232092;

      public static int money_off = 2131232093;

      public static int money_off_csred = 2131232094;

      public static int monitor = 2131232095;

      public static int monitor_heart = 2131232096;

      public static int monitor_weight = 2131232097;

      public static int monochrome_photos = 2131232098;

      public static int mood = 2131232099;

      public static int mood_bad = 2131232100;

      public static int moped = 2131232101;

      public static int more = 2131232102;

      public static int more_horiz = 2131232103;

      public static int more_time = 2131232104;

      public static int more_vert = 2131232105;

      public static int mosque = 2131232106;

      public static int motion_photos_auto = 2131232107;

      public static int motion_photos_off = 2131232108;

      public static int motion_photos_on = 2131232109;

      public static int motion_photos_pause = 2131232110;

      public static int motion_photos_paused = 2131232111;

      public static int mouse = 2131232112;

      public static int move_down = 2131232113;

      public static int move_to_inbox = 2131232114;

      public static int move_up = 2131232115;

      public static int movie = 2131232116;

      public static int movie_creation = 2131232117;

      public static int movie_edit = 2131232118;

      public static int movie_filter = 2131232119;

      public static int moving = 2131232120;

      public static int mp = 2131232121;

      public static int multiline_chart = 2131232159;

      public static int multiple_stop = 2131232160;

      public static int museum = 2131232161;

      public static int music_note = 2131232162;

      public static int music_off = 2131232163;

      public static int music_video = 2131232164;

      public static int my_location = 2131232165;

      public static int nat = 2131232166;

      public static int nature = 2131232167;

      public static int nature_people = 2131232168;

      public static int navigate_before = 2131232169;

      public static int navigate_next = 2131232170;

      public static int navigation = 2131232171;

      public static int near_me = 2131232173;

      public static int near_me_disabled = 2131232174;

      public static int nearby_error = 2131232175;

      public static int nearby_off = 2131232176;

      public static int nest_cam_wired_stand = 2131232177;

      public static int network_cell = 2131232178;

      public static int network_check = 2131232179;

      public static int network_locked = 2131232180;

      public static int network_ping = 2131232181;

      public static int network_wifi = 2131232182;

      public static int network_wifi_1_bar = 2131232183;

      public static int network_wifi_2_bar = 2131232184;

      public static int network_wifi_3_bar = 2131232185;

      public static int new_label = 2131232186;

      public static int new_releases = 2131232187;

      public static int newspaper = 2131232188;

      public static int next_plan = 2131232189;

      public static int next_week = 2131232190;

      public static int nfc = 2131232191;

      public static int night_shelter = 2131232192;

      public static int nightlife = 2131232193;

      public static int nightlight = 2131232194;

      public static int nightlight_round = 2131232195;

      public static int nights_stay = 2131232196;

      public static int no_accounts = 2131232197;

      public static int no_adult_content = 2131232198;

      public static int no_backpack = 2131232199;

      public static int no_cell = 2131232200;

      public static int no_crash = 2131232201;

      public static int no_drinks = 2131232202;

      public static int no_encryption = 2131232203;

      public static int no_encryption_gmailerrorred = 2131232204;

      public static int no_flash = 2131232205;

      public static int no_food = 2131232206;

      public static int no_luggage = 2131232207;

      public static int no_meals = 2131232208;

      public static int no_meals_ouline = 2131232209;

      public static int no_meeting_room = 2131232210;

      public static int no_photography = 2131232211;

      public static int no_sim = 2131232212;

      public static int no_stroller = 2131232213;

      public static int no_transfer = 2131232214;

      public static int noise_aware = 2131232215;

      public static int noise_control_off = 2131232216;

      public static int nordic_walking = 2131232217;

      public static int north = 2131232218;

      public static int north_east = 2131232219;

      public static int north_west = 2131232220;

      public static int not_accessible = 2131232221;

      public static int not_interested = 2131232222;

      public static int not_listed_location = 2131232223;

      public static int not_started = 2131232224;

      public static int note = 2131232225;

      public static int note_add = 2131232226;

      public static int note_alt = 2131232227;

      public static int notes = 2131232228;

      public static int notification_add = 2131232230;

      public static int notification_important = 2131232238;

      public static int notifications = 2131232243;

      public static int notifications_active = 2131232244;

      public static int notifications_none = 2131232245;

      public static int notifications_off = 2131232246;

      public static int notifications_paused = 2131232247;

      public static int numbers = 2131232249;

      public static int offline_bolt = 2131232250;

      public static int offline_pin = 2131232251;

      public static int offline_share = 2131232252;

      public static int oil_barrel = 2131232253;

      public static int on_device_training = 2131232254;

      public static int ondemand_video = 2131232255;

      public static int online_prediction = 2131232256;

      public static int opacity = 2131232257;

      public static int open_in_browser = 2131232258;

      public static int open_in_full = 2131232259;

      public static int open_in_new = 2131232260;

      public static int open_in_new_off = 2131232261;

      public static int open_with = 2131232262;

      public static int other_houses = 2131232263;

      public static int outbond = 2131232264;

      public static int outbound = 2131232265;

      public static int outbox = 2131232266;

      public static int outdoor_grill = 2131232267;

      public static int outgoing_mail = 2131232268;

      public static int outlet = 2131232269;

      public static int outlined_flag = 2131232270;

      public static int output = 2131232271;

      public static int padding = 2131232272;

      public static int pages = 2131232273;

      public static int pageview = 2131232274;

      public static int paid = 2131232275;

      public static int palette = 2131232276;

      public static int pallet = 2131232277;

      public static int pan_tool = 2131232278;

      public static int pan_tool_alt = 2131232279;

      public static int panorama = 2131232280;

      public static int panorama_fish_eye = 2131232281;

      public static int panorama_horizontal = 2131232282;

      public static int panorama_horizontal_select = 2131232283;

      public static int panorama_photosphere = 2131232284;

      public static int panorama_photosphere_select = 2131232285;

      public static int panorama_vertical = 2131232286;

      public static int panorama_vertical_select = 2131232287;

      public static int panorama_wide_angle = 2131232288;

      public static int panorama_wide_angle_select = 2131232289;

      public static int paragliding = 2131232290;

      public static int park = 2131232291;

      public static int party_mode = 2131232292;

      public static int password = 2131232293;

      public static int pattern = 2131232294;

      public static int pause = 2131232295;

      public static int pause_circle = 2131232296;

      public static int pause_circle_filled = 2131232297;

      public static int pause_circle_outline = 2131232298;

      public static int pause_presentation = 2131232299;

      public static int payment = 2131232300;

      public static int payments = 2131232301;

      public static int pedal_bike = 2131232302;

      public static int pending = 2131232303;

      public static int pending_actions = 2131232304;

      public static int pentagon = 2131232305;

      public static int people = 2131232306;

      public static int people_alt = 2131232307;

      public static int people_outline = 2131232308;

      public static int percent = 2131232309;

      public static int perm_camera_mic = 2131232310;

      public static int perm_contact_calendar = 2131232311;

      public static int perm_data_setting = 2131232312;

      public static int perm_device_information = 2131232313;

      public static int perm_identity = 2131232314;

      public static int perm_media = 2131232315;

      public static int perm_phone_msg = 2131232316;

      public static int perm_scan_wifi = 2131232317;

      public static int person = 2131232318;

      public static int person_2 = 2131232319;

      public static int person_3 = 2131232320;

      public static int person_4 = 2131232321;

      public static int person_add = 2131232322;

      public static int person_add_alt = 2131232323;

      public static int person_add_alt_1 = 2131232324;

      public static int person_add_disabled = 2131232325;

      public static int person_off = 2131232326;

      public static int person_outline = 2131232327;

      public static int person_pin = 2131232328;

      public static int person_pin_circle = 2131232329;

      public static int person_remove = 2131232330;

      public static int person_remove_alt_1 = 2131232331;

      public static int person_search = 2131232332;

      public static int personal_injury = 2131232333;

      public static int personal_video = 2131232334;

      public static int pest_control = 2131232335;

      public static int pest_control_rodent = 2131232336;

      public static int pets = 2131232337;

      public static int phishing = 2131232338;

      public static int phone = 2131232339;

      public static int phone_android = 2131232340;

      public static int phone_bluetooth_speaker = 2131232341;

      public static int phone_callback = 2131232342;

      public static int phone_disabled = 2131232343;

      public static int phone_enabled = 2131232344;

      public static int phone_forwarded = 2131232345;

      public static int phone_in_talk = 2131232346;

      public static int phone_iphone = 2131232347;

      public static int phone_locked = 2131232348;

      public static int phone_missed = 2131232349;

      public static int phone_paused = 2131232350;

      public static int phonelink = 2131232351;

      public static int phonelink_erase = 2131232352;

      public static int phonelink_lock = 2131232353;

      public static int phonelink_off = 2131232354;

      public static int phonelink_ring = 2131232355;

      public static int phonelink_setup = 2131232356;

      public static int photo = 2131232357;

      public static int photo_album = 2131232358;

      public static int photo_camera = 2131232359;

      public static int photo_camera_back = 2131232360;

      public static int photo_camera_front = 2131232361;

      public static int photo_filter = 2131232362;

      public static int photo_library = 2131232363;

      public static int photo_size_select_actual = 2131232364;

      public static int photo_size_select_large = 2131232365;

      public static int photo_size_select_small = 2131232366;

      public static int php = 2131232367;

      public static int piano = 2131232368;

      public static int piano_off = 2131232369;

      public static int picture_as_pdf = 2131232370;

      public static int picture_in_picture = 2131232371;

      public static int picture_in_picture_alt = 2131232372;

      public static int pie_chart = 2131232373;

      public static int pie_chart_outline = 2131232374;

      public static int pie_chart_outlined = 2131232375;

      public static int pin = 2131232376;

      public static int pin_drop = 2131232377;

      public static int pin_end = 2131232378;

      public static int pin_invoke = 2131232379;

      public static int pinch = 2131232380;

      public static int pivot_table_chart = 2131232381;

      public static int pix = 2131232382;

      public static int place = 2131232383;

      public static int plagiarism = 2131232384;

      public static int play_arrow = 2131232385;

      public static int play_circle = 2131232386;

      public static int play_circle_filled = 2131232387;

      public static int play_circle_outline = 2131232388;

      public static int play_disabled = 2131232389;

      public static int play_for_work = 2131232390;

      public static int play_lesson = 2131232391;

      public static int playlist_add = 2131232392;

      public static int playlist_add_check = 2131232393;

      public static int playlist_add_check_circle = 2131232394;

      public static int playlist_add_circle = 2131232395;

      public static int playlist_play = 2131232396;

      public static int playlist_remove = 2131232397;

      public static int plumbing = 2131232398;

      public static int plus_one = 2131232399;

      public static int podcasts = 2131232400;

      public static int point_of_sale = 2131232401;

      public static int policy = 2131232402;

      public static int poll = 2131232403;

      public static int polyline = 2131232404;

      public static int polymer = 2131232405;

      public static int pool = 2131232406;

      public static int portable_wifi_off = 2131232407;

      public static int portrait = 2131232408;

      public static int post_add = 2131232409;

      public static int power = 2131232410;

      public static int power_input = 2131232411;

      public static int power_off = 2131232412;

      public static int power_settings_new = 2131232413;

      public static int precision_manufacturing = 2131232414;

      public static int pregnant_woman = 2131232415;

      public static int present_to_all = 2131232416;

      public static int preview = 2131232417;

      public static int price_change = 2131232418;

      public static int price_check = 2131232419;

      public static int print = 2131232420;

      public static int print_disabled = 2131232421;

      public static int priority_high = 2131232422;

      public static int privacy_tip = 2131232423;

      public static int private_connectivity = 2131232424;

      public static int production_quantity_limits = 2131232425;

      public static int propane = 2131232426;

      public static int propane_tank = 2131232427;

      public static int psychology = 2131232428;

      public static int psychology_alt = 2131232429;

      public static int public_off = 2131232430;

      public static int publish = 2131232431;

      public static int published_with_changes = 2131232432;

      public static int punch_clock = 2131232433;

      public static int push_pin = 2131232434;

      public static int qqq_no_network = 2131232435;

      public static int qr_code = 2131232436;

      public static int qr_code_2 = 2131232437;

      public static int qr_code_scanner = 2131232438;

      public static int query_builder = 2131232439;

      public static int query_stats = 2131232441;

      public static int question_answer = 2131232442;

      public static int question_mark = 2131232443;

      public static int queue = 2131232444;

      public static int queue_music = 2131232445;

      public static int queue_play_next = 2131232446;

      public static int quickreply = 2131232447;

      public static int quiz = 2131232448;

      public static int r_mobiledata = 2131232449;

      public static int radar = 2131232450;

      public static int radio = 2131232451;

      public static int radio_button_checked = 2131232452;

      public static int radio_button_unchecked = 2131232453;

      public static int railway_alert = 2131232454;

      public static int ramen_dining = 2131232455;

      public static int ramp_left = 2131232456;

      public static int ramp_right = 2131232457;

      public static int rate_review = 2131232458;

      public static int raw_off = 2131232459;

      public static int raw_on = 2131232460;

      public static int read_more = 2131232461;

      public static int real_estate_agent = 2131232462;

      public static int rebase_edit = 2131232463;

      public static int receipt = 2131232464;

      public static int receipt_long = 2131232465;

      public static int recent_actors = 2131232466;

      public static int recommend = 2131232467;

      public static int record_voice_over = 2131232468;

      public static int rectangle = 2131232469;

      public static int recycling = 2131232470;

      public static int redeem = 2131232471;

      public static int redo = 2131232472;

      public static int reduce_capacity = 2131232473;

      public static int refresh = 2131232474;

      public static int remember_me = 2131232475;

      public static int remove = 2131232476;

      public static int remove_circle = 2131232477;

      public static int remove_circle_outline = 2131232478;

      public static int remove_done = 2131232479;

      public static int remove_from_queue = 2131232480;

      public static int remove_moderator = 2131232481;

      public static int remove_red_eye = 2131232482;

      public static int remove_road = 2131232483;

      public static int remove_shopping_cart = 2131232484;

      public static int reorder = 2131232485;

      public static int repartition = 2131232486;

      public static int repeat = 2131232487;

      public static int repeat_on = 2131232488;

      public static int repeat_one = 2131232489;

      public static int repeat_one_on = 2131232490;

      public static int replay = 2131232491;

      public static int replay_10 = 2131232492;

      public static int replay_30 = 2131232493;

      public static int replay_5 = 2131232494;

      public static int replay_circle_filled = 2131232495;

      public static int reply = 2131232496;

      public static int reply_all = 2131232497;

      public static int report = 2131232498;

      public static int report_gmailerrorred = 2131232499;

      public static int report_off = 2131232500;

      public static int report_problem = 2131232501;

      public static int request_page = 2131232502;

      public static int request_quote = 2131232503;

      public static int reset_tv = 2131232504;

      public static int resource_class = 2131232505;

      public static int resource_public = 2131232506;

      public static int resource_try = 2131232507;

      public static int restart_alt = 2131232508;

      public static int restaurant = 2131232509;

      public static int restaurant_menu = 2131232510;

      public static int restore = 2131232511;

      public static int restore_from_trash = 2131232512;

      public static int restore_page = 2131232513;

      public static int reviews = 2131232514;

      public static int rice_bowl = 2131232515;

      public static int ring_volume = 2131232516;

      public static int rocket = 2131232517;

      public static int rocket_launch = 2131232518;

      public static int roller_shades = 2131232519;

      public static int roller_shades_closed = 2131232520;

      public static int roller_skating = 2131232521;

      public static int roofing = 2131232522;

      public static int room = 2131232523;

      public static int room_preferences = 2131232524;

      public static int room_service = 2131232525;

      public static int rotate_90_degrees_ccw = 2131232526;

      public static int rotate_90_degrees_cw = 2131232527;

      public static int rotate_left = 2131232528;

      public static int rotate_right = 2131232529;

      public static int roundabout_left = 2131232530;

      public static int roundabout_right = 2131232531;

      public static int rounded_corner = 2131232532;

      public static int route = 2131232533;

      public static int router = 2131232534;

      public static int rowing = 2131232535;

      public static int rss_feed = 2131232536;

      public static int rsvp = 2131232537;

      public static int rtt = 2131232538;

      public static int rule = 2131232539;

      public static int rule_folder = 2131232540;

      public static int run_circle = 2131232541;

      public static int running_with_errors = 2131232542;

      public static int rv_hookup = 2131232543;

      public static int safety_check = 2131232544;

      public static int safety_divider = 2131232545;

      public static int sailing = 2131232546;

      public static int sanitizer = 2131232547;

      public static int satellite = 2131232548;

      public static int satellite_alt = 2131232549;

      public static int save = 2131232550;

      public static int save_alt = 2131232551;

      public static int save_as = 2131232552;

      public static int saved_search = 2131232553;

      public static int savings = 2131232554;

      public static int scale = 2131232555;

      public static int scanner = 2131232556;

      public static int scatter_plot = 2131232557;

      public static int schedule = 2131232558;

      public static int schedule_send = 2131232559;

      public static int schema = 2131232560;

      public static int school = 2131232561;

      public static int science = 2131232562;

      public static int score = 2131232563;

      public static int scoreboard = 2131232564;

      public static int screen_lock_landscape = 2131232565;

      public static int screen_lock_portrait = 2131232566;

      public static int screen_lock_rotation = 2131232567;

      public static int screen_rotation = 2131232568;

      public static int screen_rotation_alt = 2131232569;

      public static int screen_search_desktop = 2131232570;

      public static int screen_share = 2131232571;

      public static int screenshot = 2131232572;

      public static int screenshot_monitor = 2131232573;

      public static int scuba_diving = 2131232574;

      public static int sd = 2131232575;

      public static int sd_card = 2131232576;

      public static int sd_card_alert = 2131232577;

      public static int sd_storage = 2131232578;

      public static int search = 2131232579;

      public static int search_off = 2131232580;

      public static int security = 2131232581;

      public static int security_update = 2131232582;

      public static int security_update_good = 2131232583;

      public static int security_update_warning = 2131232584;

      public static int segment = 2131232585;

      public static int select_all = 2131232586;

      public static int self_improvement = 2131232587;

      public static int sell = 2131232588;

      public static int send = 2131232589;

      public static int send_and_archive = 2131232590;

      public static int send_time_extension = 2131232591;

      public static int send_to_mobile = 2131232592;

      public static int sensor_door = 2131232593;

      public static int sensor_occupied = 2131232594;

      public static int sensor_window = 2131232595;

      public static int sensors = 2131232596;

      public static int sensors_off = 2131232597;

      public static int sentiment_dissatisfied = 2131232598;

      public static int sentiment_neutral = 2131232599;

      public static int sentiment_satisfied = 2131232600;

      public static int sentiment_satisfied_alt = 2131232601;

      public static int sentiment_very_dissatisfied = 2131232602;

      public static int sentiment_very_satisfied = 2131232603;

      public static int set_meal = 2131232604;

      public static int settings = 2131232605;

      public static int settings_accessibility = 2131232606;

      public static int settings_applications = 2131232607;

      public static int settings_backup_restore = 2131232608;

      public static int settings_bluetooth = 2131232609;

      public static int settings_brightness = 2131232610;

      public static int settings_cell = 2131232611;

      public static int settings_ethernet = 2131232612;

      public static int settings_input_antenna = 2131232613;

      public static int settings_input_component = 2131232614;

      public static int settings_input_composite = 2131232615;

      public static int settings_input_hdmi = 2131232616;

      public static int settings_input_svideo = 2131232617;

      public static int settings_overscan = 2131232618;

      public static int settings_phone = 2131232619;

      public static int settings_power = 2131232620;

      public static int settings_remote = 2131232621;

      public static int settings_suggest = 2131232622;

      public static int settings_system_daydream = 2131232623;

      public static int settings_voice = 2131232624;

      public static int severe_cold = 2131232625;

      public static int shape_line = 2131232626;

      public static int share = 2131232627;

      public static int share_location = 2131232628;

      public static int shelves = 2131232629;

      public static int shield = 2131232630;

      public static int shield_moon = 2131232631;

      public static int shop = 2131232632;

      public static int shop_2 = 2131232633;

      public static int shop_two = 2131232634;

      public static int shopping_bag = 2131232635;

      public static int shopping_basket = 2131232636;

      public static int shopping_cart = 2131232637;

      public static int shopping_cart_checkout = 2131232638;

      public static int short_text = 2131232639;

      public static int shortcut = 2131232640;

      public static int show_chart = 2131232641;

      public static int shower = 2131232642;

      public static int shuffle = 2131232643;

      public static int shuffle_on = 2131232644;

      public static int shutter_speed = 2131232645;

      public static int sick = 2131232646;

      public static int sign_language = 2131232647;

      public static int signal_cellular_0_bar = 2131232648;

      public static int signal_cellular_4_bar = 2131232649;

      public static int signal_cellular_alt = 2131232650;

      public static int signal_cellular_alt_1_bar = 2131232651;

      public static int signal_cellular_alt_2_bar = 2131232652;

      public static int signal_cellular_connected_no_internet_0_bar = 2131232653;

      public static int signal_cellular_connected_no_internet_4_bar = 2131232654;

      public static int signal_cellular_no_sim = 2131232655;

      public static int signal_cellular_nodata = 2131232656;

      public static int signal_cellular_null = 2131232657;

      public static int signal_cellular_off = 2131232658;

      public static int signal_wifi_0_bar = 2131232659;

      public static int signal_wifi_4_bar = 2131232660;

      public static int signal_wifi_4_bar_lock = 2131232661;

      public static int signal_wifi_bad = 2131232662;

      public static int signal_wifi_connected_no_internet_4 = 2131232663;

      public static int signal_wifi_off = 2131232664;

      public static int signal_wifi_statusbar_4_bar = 2131232665;

      public static int signal_wifi_statusbar_connected_no_internet_4 = 2131232666;

      public static int signal_wifi_statusbar_null = 2131232667;

      public static int signpost = 2131232668;

      public static int sim_card = 2131232669;

      public static int sim_card_alert = 2131232670;

      public static int sim_card_download = 2131232671;

      public static int single_bed = 2131232672;

      public static int sip = 2131232673;

      public static int skateboarding = 2131232674;

      public static int skip_next = 2131232675;

      public static int skip_previous = 2131232676;

      public static int sledding = 2131232677;

      public static int slideshow = 2131232678;

      public static int slow_motion_video = 2131232679;

      public static int smart_button = 2131232680;

      public static int smart_display = 2131232681;

      public static int smart_screen = 2131232682;

      public static int smart_toy = 2131232683;

      public static int smartphone = 2131232684;

      public static int smoke_free = 2131232685;

      public static int smoking_rooms = 2131232686;

      public static int sms = 2131232687;

      public static int sms_failed = 2131232688;

      public static int snippet_folder = 2131232689;

      public static int snooze = 2131232690;

      public static int snowboarding = 2131232691;

      public static int snowing = 2131232692;

      public static int snowmobile = 2131232693;

      public static int snowshoeing = 2131232694;

      public static int soap = 2131232695;

      public static int social_distance = 2131232696;

      public static int solar_power = 2131232697;

      public static int sort = 2131232698;

      public static int sort_by_alpha = 2131232699;

      public static int sos = 2131232700;

      public static int soup_kitchen = 2131232701;

      public static int source = 2131232702;

      public static int south = 2131232703;

      public static int south_america = 2131232704;

      public static int south_east = 2131232705;

      public static int south_west = 2131232706;

      public static int spa = 2131232707;

      public static int space_bar = 2131232708;

      public static int space_dashboard = 2131232709;

      public static int spatial_audio = 2131232710;

      public static int spatial_audio_off = 2131232711;

      public static int spatial_tracking = 2131232712;

      public static int speaker = 2131232713;

      public static int speaker_group = 2131232714;

      public static int speaker_notes = 2131232715;

      public static int speaker_notes_off = 2131232716;

      public static int speaker_phone = 2131232717;

      public static int speed = 2131232718;

      public static int spellcheck = 2131232719;

      public static int splitscreen = 2131232720;

      public static int spoke = 2131232721;

      public static int sports = 2131232722;

      public static int sports_bar = 2131232723;

      public static int sports_baseball = 2131232724;

      public static int sports_basketball = 2131232725;

      public static int sports_cricket = 2131232726;

      public static int sports_esports = 2131232727;

      public static int sports_football = 2131232728;

      public static int sports_golf = 2131232729;

      public static int sports_gymnastics = 2131232730;

      public static int sports_handball = 2131232731;

      public static int sports_hockey = 2131232732;

      public static int sports_kabaddi = 2131232733;

      public static int sports_martial_arts = 2131232734;

      public static int sports_mma = 2131232735;

      public static int sports_motorsports = 2131232736;

      public static int sports_rugby = 2131232737;

      public static int sports_score = 2131232738;

      public static int sports_soccer = 2131232739;

      public static int sports_tennis = 2131232740;

      public static int sports_volleyball = 2131232741;

      public static int square = 2131232742;

      public static int square_foot = 2131232743;

      public static int ssid_chart = 2131232744;

      public static int stacked_bar_chart = 2131232745;

      public static int stacked_line_chart = 2131232746;

      public static int stadium = 2131232747;

      public static int stairs = 2131232748;

      public static int star = 2131232749;

      public static int star_border = 2131232750;

      public static int star_border_purple500 = 2131232751;

      public static int star_half = 2131232752;

      public static int star_outline = 2131232753;

      public static int star_purple500 = 2131232754;

      public static int star_rate = 2131232755;

      public static int stars = 2131232756;

      public static int start = 2131232757;

      public static int stay_current_landscape = 2131232758;

      public static int stay_current_portrait = 2131232759;

      public static int stay_primary_landscape = 2131232760;

      public static int stay_primary_portrait = 2131232761;

      public static int sticky_note_2 = 2131232762;

      public static int stop = 2131232763;

      public static int stop_circle = 2131232764;

      public static int stop_screen_share = 2131232765;

      public static int storage = 2131232766;

      public static int store = 2131232767;

      public static int store_mall_directory = 2131232768;

      public static int storefront = 2131232769;

      public static int storm = 2131232770;

      public static int straight = 2131232771;

      public static int straighten = 2131232772;

      public static int stream = 2131232773;

      public static int streetview = 2131232774;

      public static int strikethrough_s = 2131232775;

      public static int stroller = 2131232776;

      public static int style = 2131232777;

      public static int subdirectory_arrow_left = 2131232778;

      public static int subdirectory_arrow_right = 2131232779;

      public static int subject = 2131232780;

      public static int subscript = 2131232781;

      public static int subscriptions = 2131232782;

      public static int subtitles = 2131232783;

      public static int subtitles_off = 2131232784;

      public static int subway = 2131232785;

      public static int summarize = 2131232786;

      public static int sunny = 2131232787;

      public static int sunny_snowing = 2131232788;

      public static int superscript = 2131232789;

      public static int supervised_user_circle = 2131232790;

      public static int supervisor_account = 2131232791;

      public static int support = 2131232792;

      public static int support_agent = 2131232793;

      public static int surfing = 2131232794;

      public static int surround_sound = 2131232795;

      public static int swap_calls = 2131232796;

      public static int swap_horiz = 2131232797;

      public static int swap_horizontal_circle = 2131232798;

      public static int swap_vert = 2131232799;

      public static int swap_vertical_circle = 2131232800;

      public static int swipe = 2131232801;

      public static int swipe_down = 2131232802;

      public static int swipe_down_alt = 2131232803;

      public static int swipe_left = 2131232804;

      public static int swipe_left_alt = 2131232805;

      public static int swipe_right = 2131232806;

      public static int swipe_right_alt = 2131232807;

      public static int swipe_up = 2131232808;

      public static int swipe_up_alt = 2131232809;

      public static int swipe_vertical = 2131232810;

      public static int switch_access_shortcut = 2131232811;

      public static int switch_access_shortcut_add = 2131232812;

      public static int switch_account = 2131232813;

      public static int switch_camera = 2131232814;

      public static int switch_left = 2131232815;

      public static int switch_right = 2131232816;

      public static int switch_video = 2131232817;

      public static int synagogue = 2131232818;

      public static int sync = 2131232819;

      public static int sync_alt = 2131232820;

      public static int sync_disabled = 2131232821;

      public static int sync_lock = 2131232822;

      public static int sync_problem = 2131232823;

      public static int system_security_update = 2131232824;

      public static int system_security_update_good = 2131232825;

      public static int system_security_update_warning = 2131232826;

      public static int system_update = 2131232827;

      public static int system_update_alt = 2131232828;

      public static int tab = 2131232829;

      public static int tab_unselected = 2131232830;

      public static int table_bar = 2131232831;

      public static int table_chart = 2131232832;

      public static int table_restaurant = 2131232833;

      public static int table_rows = 2131232834;

      public static int table_view = 2131232835;

      public static int tablet = 2131232836;

      public static int tablet_android = 2131232837;

      public static int tablet_mac = 2131232838;

      public static int tag = 2131232839;

      public static int tag_faces = 2131232840;

      public static int takeout_dining = 2131232841;

      public static int tap_and_play = 2131232842;

      public static int tapas = 2131232843;

      public static int task = 2131232844;

      public static int task_alt = 2131232845;

      public static int taxi_alert = 2131232846;

      public static int temple_buddhist = 2131232847;

      public static int temple_hindu = 2131232848;

      public static int terminal = 2131232849;

      public static int terrain = 2131232850;

      public static int text_decrease = 2131232852;

      public static int text_fields = 2131232853;

      public static int text_format = 2131232854;

      public static int text_increase = 2131232855;

      public static int text_rotate_up = 2131232856;

      public static int text_rotate_vertical = 2131232857;

      public static int text_rotation_angledown = 2131232858;

      public static int text_rotation_angleup = 2131232859;

      public static int text_rotation_down = 2131232860;

      public static int text_rotation_none = 2131232861;

      public static int text_snippet = 2131232862;

      public static int textsms = 2131232863;

      public static int texture = 2131232864;

      public static int theater_comedy = 2131232865;

      public static int theaters = 2131232866;

      public static int thermostat = 2131232867;

      public static int thermostat_auto = 2131232868;

      public static int thumb_down = 2131232869;

      public static int thumb_down_alt = 2131232870;

      public static int thumb_down_off_alt = 2131232871;

      public static int thumb_up = 2131232872;

      public static int thumb_up_alt = 2131232873;

      public static int thumb_up_off_alt = 2131232874;

      public static int thumbs_up_down = 2131232875;

      public static int thunderstorm = 2131232876;

      public static int time_to_leave = 2131232877;

      public static int timelapse = 2131232878;

      public static int timeline = 2131232879;

      public static int timer = 2131232880;

      public static int timer_10 = 2131232881;

      public static int timer_10_select = 2131232882;

      public static int timer_3 = 2131232883;

      public static int timer_3_select = 2131232884;

      public static int timer_off = 2131232885;

      public static int tips_and_updates = 2131232886;

      public static int tire_repair = 2131232887;

      public static int title = 2131232888;

      public static int toc = 2131232889;

      public static int today = 2131232890;

      public static int toggle_off = 2131232891;

      public static int toggle_on = 2131232892;

      public static int token = 2131232893;

      public static int toll = 2131232894;

      public static int tonality = 2131232895;

      public static int topic = 2131232898;

      public static int tornado = 2131232899;

      public static int touch_app = 2131232900;

      public static int tour = 2131232901;

      public static int toys = 2131232902;

      public static int track_changes = 2131232903;

      public static int traffic = 2131232904;

      public static int train = 2131232905;

      public static int tram = 2131232906;

      public static int transcribe = 2131232907;

      public static int transfer_within_a_station = 2131232908;

      public static int transform = 2131232909;

      public static int transgender = 2131232910;

      public static int transit_enterexit = 2131232911;

      public static int translate = 2131232912;

      public static int travel_explore = 2131232913;

      public static int trending_down = 2131232914;

      public static int trending_flat = 2131232915;

      public static int trending_up = 2131232916;

      public static int trip_origin = 2131232917;

      public static int trolley = 2131232918;

      public static int troubleshoot = 2131232919;

      public static int tsunami = 2131232920;

      public static int tty = 2131232921;

      public static int tune = 2131232922;

      public static int tungsten = 2131232923;

      public static int turn_left = 2131232924;

      public static int turn_right = 2131232925;

      public static int turn_sharp_left = 2131232926;

      public static int turn_sharp_right = 2131232927;

      public static int turn_slight_left = 2131232928;

      public static int turn_slight_right = 2131232929;

      public static int turned_in = 2131232930;

      public static int turned_in_not = 2131232931;

      public static int tv = 2131232932;

      public static int tv_off = 2131232933;

      public static int two_wheeler = 2131232934;

      public static int type_specimen = 2131232935;

      public static int u_turn_left = 2131232936;

      public static int u_turn_right = 2131232937;

      public static int umbrella = 2131232938;

      public static int unarchive = 2131232939;

      public static int undo = 2131232940;

      public static int unfold_less = 2131232941;

      public static int unfold_less_double = 2131232942;

      public static int unfold_more = 2131232943;

      public static int unfold_more_double = 2131232944;

      public static int unpublished = 2131232945;

      public static int unsubscribe = 2131232946;

      public static int upcoming = 2131232947;

      public static int update = 2131232948;

      public static int update_disabled = 2131232949;

      public static int upgrade = 2131232950;

      public static int upload = 2131232951;

      public static int upload_file = 2131232952;

      public static int usb = 2131232953;

      public static int usb_off = 2131232954;

      public static int vaccines = 2131232955;

      public static int vape_free = 2131232956;

      public static int vaping_rooms = 2131232957;

      public static int verified = 2131232958;

      public static int verified_user = 2131232959;

      public static int vertical_align_bottom = 2131232960;

      public static int vertical_align_center = 2131232961;

      public static int vertical_align_top = 2131232962;

      public static int vertical_distribute = 2131232963;

      public static int vertical_shades = 2131232964;

      public static int vertical_shades_closed = 2131232965;

      public static int vertical_split = 2131232966;

      public static int vibration = 2131232967;

      public static int video_call = 2131232968;

      public static int video_camera_back = 2131232969;

      public static int video_camera_front = 2131232970;

      public static int video_chat = 2131232971;

      public static int video_file = 2131232972;

      public static int video_label = 2131232973;

      public static int video_library = 2131232974;

      public static int video_settings = 2131232975;

      public static int video_stable = 2131232976;

      public static int videocam = 2131232977;

      public static int videocam_off = 2131232978;

      public static int videogame_asset = 2131232979;

      public static int videogame_asset_off = 2131232980;

      public static int view_agenda = 2131232981;

      public static int view_array = 2131232982;

      public static int view_carousel = 2131232983;

      public static int view_column = 2131232984;

      public static int view_comfy = 2131232985;

      public static int view_comfy_alt = 2131232986;

      public static int view_compact = 2131232987;

      public static int view_compact_alt = 2131232988;

      public static int view_cozy = 2131232989;

      public static int view_day = 2131232990;

      public static int view_headline = 2131232991;

      public static int view_in_ar = 2131232992;

      public static int view_kanban = 2131232993;

      public static int view_list = 2131232994;

      public static int view_module = 2131232995;

      public static int view_quilt = 2131232996;

      public static int view_sidebar = 2131232997;

      public static int view_stream = 2131232998;

      public static int view_timeline = 2131232999;

      public static int view_week = 2131233000;

      public static int vignette = 2131233001;

      public static int villa = 2131233002;

      public static int visibility = 2131233003;

      public static int visibility_off = 2131233004;

      public static int voice_chat = 2131233005;

      public static int voice_over_off = 2131233006;

      public static int voicemail = 2131233007;

      public static int volcano = 2131233008;

      public static int volume_down = 2131233009;

      public static int volume_down_alt = 2131233010;

      public static int volume_mute = 2131233011;

      public static int volume_off = 2131233012;

      public static int volume_up = 2131233013;

      public static int volunteer_activism = 2131233014;

      public static int vpn_key = 2131233015;

      public static int vpn_key_off = 2131233016;

      public static int vpn_lock = 2131233017;

      public static int vrpano = 2131233018;

      public static int wallet = 2131233019;

      public static int wallpaper = 2131233020;

      public static int warehouse = 2131233021;

      public static int warning = 2131233022;

      public static int warning_amber = 2131233023;

      public static int wash = 2131233024;

      public static int watch = 2131233025;

      public static int watch_later = 2131233026;

      public static int watch_off = 2131233027;

      public static int water = 2131233028;

      public static int water_damage = 2131233029;

      public static int water_drop = 2131233030;

      public static int waterfall_chart = 2131233031;

      public static int waves = 2131233032;

      public static int waving_hand = 2131233033;

      public static int wb_auto = 2131233034;

      public static int wb_cloudy = 2131233035;

      public static int wb_incandescent = 2131233036;

      public static int wb_iridescent = 2131233037;

      public static int wb_shade = 2131233038;

      public static int wb_sunny = 2131233039;

      public static int wb_twighlight = 2131233040;

      public static int wb_twilight = 2131233041;

      public static int wc = 2131233042;

      public static int web = 2131233043;

      public static int web_asset = 2131233044;

      public static int web_asset_off = 2131233045;

      public static int web_stories = 2131233046;

      public static int webhook = 2131233047;

      public static int weekend = 2131233048;

      public static int west = 2131233049;

      public static int whatsapp = 2131233050;

      public static int whatshot = 2131233051;

      public static int wheelchair_pickup = 2131233052;

      public static int where_to_vote = 2131233053;

      public static int widgets = 2131233054;

      public static int width_full = 2131233055;

      public static int width_normal = 2131233056;

      public static int width_wide = 2131233057;

      public static int wifi = 2131233058;

      public static int wifi_1_bar = 2131233059;

      public static int wifi_2_bar = 2131233060;

      public static int wifi_calling = 2131233061;

      public static int wifi_calling_3 = 2131233062;

      public static int wifi_channel = 2131233063;

      public static int wifi_find = 2131233064;

      public static int wifi_lock = 2131233065;

      public static int wifi_off = 2131233066;

      public static int wifi_password = 2131233067;

      public static int wifi_protected_setup = 2131233068;

      public static int wifi_tethering = 2131233069;

      public static int wifi_tethering_error = 2131233070;

      public static int wifi_tethering_error_rounded = 2131233071;

      public static int wifi_tethering_off = 2131233072;

      public static int wind_power = 2131233073;

      public static int window = 2131233074;

      public static int wine_bar = 2131233075;

      public static int woman = 2131233076;

      public static int woman_2 = 2131233077;

      public static int work = 2131233078;

      public static int work_history = 2131233079;

      public static int work_off = 2131233080;

      public static int work_outline = 2131233081;

      public static int workspace_premium = 2131233082;

      public static int workspaces = 2131233083;

      public static int workspaces_filled = 2131233084;

      public static int workspaces_outline = 2131233085;

      public static int wrap_text = 2131233086;

      public static int wrong_location = 2131233087;

      public static int wysiwyg = 2131233088;

      public static int yard = 2131233089;

      public static int youtube_searched_for = 2131233090;

      public static int zoom_in = 2131233091;

      public static int zoom_in_map = 2131233092;

      public static int zoom_out = 2131233093;

      public static int zoom_out_map = 2131233094;
   }



   public static final class string
   {
      private string() {}

      public static int app_name = 2131755256;

      public static int qqq_android_version = 2131755255;
   }
}
