/*
 * Mirrors the generated raw-resource ids under a second name, so code can write ResourceIds.raw.x
 * instead of R.raw.x. Each field is read from the R.raw field with exactly the same name when the
 * class is initialized. Deleting or renaming a raw resource therefore makes this file fail to
 * compile instead of failing at run time. The entries cover icons for devices, connectivity,
 * weather, navigation and branding, plus a few other raw assets.
 */
package eu.ixmero.app;

/**
 * Identifiers of the app's raw resources.
 */
public final class ResourceIds {
    /**
     * Named in lower case to match the generated nested class, so an id reads the same here as in
     * R. Each constant is only the integer id; the asset itself still has to be loaded through the
     * platform's resources.
     */
    public static final class raw {
        /**
         * Entries are in alphabetical order by resource name, which makes a missing entry easy to
         * spot. A duplicate name would not compile, because two fields in one class cannot share a
         * name.
         */
        public static final int access_point = R.raw.access_point;
        public static final int account = R.raw.account;
        public static final int account_outline = R.raw.account_outline;
        public static final int account_settings_variant = R.raw.account_settings_variant;
        public static final int analog = R.raw.analog;
        public static final int auto = R.raw.auto;
        public static final int back_icon = R.raw.back_icon;
        public static final int backburger = R.raw.backburger;
        /**
         * Bell ids come as an outline base plus checked-outline, ringing and two off variants, so
         * a caller shows a different state by picking a different id.
         */
        public static final int bell_check_outline = R.raw.bell_check_outline;
        public static final int bell_off = R.raw.bell_off;
        public static final int bell_off_outline = R.raw.bell_off_outline;
        public static final int bell_outline = R.raw.bell_outline;
        public static final int bell_ring = R.raw.bell_ring;
        /**
         * Launcher logos, one per brand suffix; two of them differ only by a language suffix, so
         * each language variant needs its own entry here.
         */
        public static final int brand_launcher_logo_agroel = R.raw.brand_launcher_logo_agroel;
        public static final int brand_launcher_logo_ixmero = R.raw.brand_launcher_logo_ixmero;
        public static final int brand_launcher_logo_ochsner_de = R.raw.brand_launcher_logo_ochsner_de;
        public static final int brand_launcher_logo_ochsner_en = R.raw.brand_launcher_logo_ochsner_en;
        public static final int brand_launcher_logo_oilon = R.raw.brand_launcher_logo_oilon;
        /**
         * Bulb ids come in off/on pairs by name for plain, dimmable and colour bulbs, in the same
         * pattern as the fan and floor pairs below.
         */
        public static final int bulb_color_off = R.raw.bulb_color_off;
        public static final int bulb_color_on = R.raw.bulb_color_on;
        public static final int bulb_dimmable_off = R.raw.bulb_dimmable_off;
        public static final int bulb_dimmable_on = R.raw.bulb_dimmable_on;
        public static final int bulb_off = R.raw.bulb_off;
        public static final int bulb_on = R.raw.bulb_on;
        public static final int buttonswitch = R.raw.buttonswitch;
        public static final int calendar_clock = R.raw.calendar_clock;
        public static final int cellphone_wireless = R.raw.cellphone_wireless;
        public static final int checkbox_multiple_marked_outline = R.raw.checkbox_multiple_marked_outline;
        public static final int circle = R.raw.circle;
        public static final int clock = R.raw.clock;
        public static final int close = R.raw.close;
        public static final int cloud = R.raw.cloud;
        public static final int cloud_off_outline = R.raw.cloud_off_outline;
        public static final int cloud_outline = R.raw.cloud_outline;
        public static final int connection_settings = R.raw.connection_settings;
        public static final int delete_forever = R.raw.delete_forever;
        public static final int disconnect = R.raw.disconnect;
        public static final int display_timeout = R.raw.display_timeout;
        public static final int ecology = R.raw.ecology;
        public static final int edit = R.raw.edit;
        public static final int ethernet = R.raw.ethernet;
        public static final int fan_off = R.raw.fan_off;
        public static final int fan_on = R.raw.fan_on;
        public static final int floor_off = R.raw.floor_off;
        public static final int floor_on = R.raw.floor_on;
        public static final int fuel = R.raw.fuel;
        public static final int fullscreen_enter = R.raw.fullscreen_enter;
        public static final int fullscreen_exit = R.raw.fullscreen_exit;
        public static final int garage_open = R.raw.garage_open;
        public static final int globe = R.raw.globe;
        public static final int grid = R.raw.grid;
        public static final int group = R.raw.group;
        /**
         * Three heating ids, named for full, reduced and scheduled heating.
         */
        public static final int heating_full = R.raw.heating_full;
        public static final int heating_reduced = R.raw.heating_reduced;
        public static final int heating_scheduled = R.raw.heating_scheduled;
        public static final int help = R.raw.help;
        public static final int home = R.raw.home;
        public static final int house = R.raw.house;
        public static final int house_outline = R.raw.house_outline;
        public static final int hub = R.raw.hub;
        /**
         * The three tab ids keep the _remak suffix exactly as it appears in the resource names,
         * because each field here must match its generated name.
         */
        public static final int ic_tab_info_remak = R.raw.ic_tab_info_remak;
        public static final int ic_tab_scheduler_remak = R.raw.ic_tab_scheduler_remak;
        public static final int ic_tab_topology_remak = R.raw.ic_tab_topology_remak;
        public static final int information = R.raw.information;
        public static final int information_outline = R.raw.information_outline;
        public static final int key_wireless = R.raw.key_wireless;
        /**
         * Three LAN ids by name: the plain one plus connect and disconnect variants.
         */
        public static final int lan = R.raw.lan;
        public static final int lan_connect = R.raw.lan_connect;
        public static final int lan_disconnect = R.raw.lan_disconnect;
        public static final int list_plus = R.raw.list_plus;
        public static final int map_marker = R.raw.map_marker;
        public static final int menu = R.raw.menu;
        public static final int minus = R.raw.minus;
        public static final int playlist_check = R.raw.playlist_check;
        public static final int plus = R.raw.plus;
        public static final int power = R.raw.power;
        public static final int pump = R.raw.pump;
        public static final int refresh = R.raw.refresh;
        public static final int room = R.raw.room;
        public static final int router_wireless = R.raw.router_wireless;
        public static final int runner = R.raw.runner;
        public static final int scheduler = R.raw.scheduler;
        public static final int signal = R.raw.signal;
        public static final int speedometer = R.raw.speedometer;
        public static final int standby = R.raw.standby;
        public static final int textbox_password = R.raw.textbox_password;
        public static final int thermometer = R.raw.thermometer;
        public static final int timelapse = R.raw.timelapse;
        public static final int timer_sand = R.raw.timer_sand;
        public static final int topology = R.raw.topology;
        public static final int translate = R.raw.translate;
        public static final int valve = R.raw.valve;
        public static final int wait = R.raw.wait;
        /**
         * Weather ids, one per named condition; weather_na is the only one not named for a
         * condition.
         */
        public static final int weather_breeze = R.raw.weather_breeze;
        public static final int weather_clear_sunny = R.raw.weather_clear_sunny;
        public static final int weather_cloudy = R.raw.weather_cloudy;
        public static final int weather_extreme = R.raw.weather_extreme;
        public static final int weather_fog = R.raw.weather_fog;
        public static final int weather_heavy_rain = R.raw.weather_heavy_rain;
        public static final int weather_heavy_rain_at_times = R.raw.weather_heavy_rain_at_times;
        public static final int weather_heavy_sleet = R.raw.weather_heavy_sleet;
        public static final int weather_heavy_snow = R.raw.weather_heavy_snow;
        public static final int weather_light_rain = R.raw.weather_light_rain;
        public static final int weather_light_sleet = R.raw.weather_light_sleet;
        public static final int weather_light_snow = R.raw.weather_light_snow;
        public static final int weather_na = R.raw.weather_na;
        public static final int weather_overcast = R.raw.weather_overcast;
        public static final int weather_partly_cloudy = R.raw.weather_partly_cloudy;
        public static final int weather_patchy_freezing_drizzle_nearby = R.raw.weather_patchy_freezing_drizzle_nearby;
        public static final int weather_rain_at_times = R.raw.weather_rain_at_times;
        public static final int weather_thunder = R.raw.weather_thunder;
        public static final int weather_thunder_heavy_snow = R.raw.weather_thunder_heavy_snow;
        public static final int weather_thunder_with_heavy_rain = R.raw.weather_thunder_with_heavy_rain;
        public static final int weather_thunder_with_light_rain = R.raw.weather_thunder_with_light_rain;
        public static final int weather_thunder_with_light_snow = R.raw.weather_thunder_with_light_snow;
        public static final int wifi_add = R.raw.wifi_add;
        public static final int wifi_cancel = R.raw.wifi_cancel;
        public static final int wifi_lock = R.raw.wifi_lock;
        public static final int wifi_off = R.raw.wifi_off;
        /**
         * Wi-Fi strength ids are numbered 1 to 4 by name, with separate outline and alert-outline
         * ids beside them, so a caller mapping a signal level to an icon has four numbered steps
         * to choose from.
         */
        public static final int wifi_strength_1 = R.raw.wifi_strength_1;
        public static final int wifi_strength_2 = R.raw.wifi_strength_2;
        public static final int wifi_strength_3 = R.raw.wifi_strength_3;
        public static final int wifi_strength_4 = R.raw.wifi_strength_4;
        public static final int wifi_strength_alert_outline = R.raw.wifi_strength_alert_outline;
        public static final int wifi_strength_outline = R.raw.wifi_strength_outline;
        public static final int zoom_in = R.raw.zoom_in;
        public static final int zoom_out = R.raw.zoom_out;
        /**
         * The last entry has a library-prefixed name and, like every other entry, is only an
         * integer id copied from R.raw.
         */
        public static final int zxing_beep = R.raw.zxing_beep;
    }
}
