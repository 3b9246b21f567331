package com.zalberio.play;

/**
 * Clase R con los identificadores de recursos de la app.
 * 
 * Proporciona acceso a los recursos de la app: colores, drawables, strings, estilos, etc.
 * 
 * Uso:
 *   - Desde código Java/Kotlin: R.color.colorPrimary, R.drawable.notification_icon, R.string.app_name, etc.
 */
public final class R {
    /**
     * Subclase para color — acceso a los colores de la app.
     */
    public static final class color {
        private color() {}
        public static int activityBackground = 0x7f06001b;
        public static int colorPrimary = 0x7f06004d;
        public static int iconBackground = 0x7f060095;
        public static int notification_icon_color = 0x7f0603e2;
        public static int splashscreen_background = 0x7f0603f2;
    }
    
    /**
     * Subclase para drawable — acceso a las imágenes/iconos de la app.
     */
    public static final class drawable {
        private drawable() {}
        public static int assets_demo_bigbuckbunny = 0x7f080077;
        public static int assets_demo_chanaction = 0x7f080078;
        public static int assets_demo_chanaventure = 0x7f080079;
        public static int assets_demo_chancinema = 0x7f08007a;
        public static int assets_demo_chanlive247 = 0x7f08007b;
        public static int assets_demo_chanreference = 0x7f08007c;
        public static int assets_demo_elephantsdream = 0x7f08007d;
        public static int assets_demo_epser11 = 0x7f08007e;
        public static int assets_demo_epser12 = 0x7f08007f;
        public static int assets_demo_epser13 = 0x7f080080;
        public static int assets_demo_epser21 = 0x7f080081;
        public static int assets_demo_epser22 = 0x7f080082;
        public static int assets_demo_epser23 = 0x7f080083;
        public static int assets_demo_epser31 = 0x7f080084;
        public static int assets_demo_epser32 = 0x7f080085;
        public static int assets_demo_epser33 = 0x7f080086;
        public static int assets_demo_epser41 = 0x7f080087;
        public static int assets_demo_epser42 = 0x7f080088;
        public static int assets_demo_epser43 = 0x7f080089;
        public static int assets_demo_filmaurore = 0x7f08008a;
        public static int assets_demo_filmchemin = 0x7f08008b;
        public static int assets_demo_filmlumen = 0x7f08008c;
        public static int assets_demo_filmphare = 0x7f08008d;
        public static int assets_demo_filmroyaume = 0x7f08008e;
        public static int assets_demo_filmvitesse = 0x7f08008f;
        public static int assets_demo_forbiggerblazes = 0x7f080090;
        public static int assets_demo_seriesheritage = 0x7f080091;
        public static int assets_demo_seriesnocturne = 0x7f080092;
        public static int assets_demo_seriesorbital = 0x7f080093;
        public static int assets_demo_seriessylve = 0x7f080094;
        public static int assets_demo_sintel = 0x7f080095;
        public static int assets_demo_tearsofsteel = 0x7f080096;
        public static int assets_demo_wideser1 = 0x7f080097;
        public static int assets_demo_wideser2 = 0x7f080098;
        public static int assets_demo_wideser3 = 0x7f080099;
        public static int assets_demo_wideser4 = 0x7f08009a;
        public static int assets_demo_widevod1 = 0x7f08009b;
        public static int assets_demo_widevod2 = 0x7f08009c;
        public static int assets_demo_widevod3 = 0x7f08009d;
        public static int assets_demo_widevod4 = 0x7f08009e;
        public static int assets_demo_widevod5 = 0x7f08009f;
        public static int ic_launcher_background = 0x7f080185;
        public static int notification_icon = 0x7f0802d3;
        public static int rn_edit_text_material = 0x7f080307;
        public static int splashscreen_logo = 0x7f08030e;
    }
    
    /**
     * Subclase para integer — acceso a constantes numéricas (ej: puerto de dev server).
     */
    public static final class integer {
        private integer() {}
        public static int react_native_dev_server_port = 0x7f0b004f;
    }
    
    /**
     * Subclase para mipmap — acceso a iconos de la app (ic_launcher, etc.).
     */
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_background = 0x7f100001;
        public static int ic_launcher_foreground = 0x7f100002;
        public static int ic_launcher_monochrome = 0x7f100003;
        public static int ic_launcher_round = 0x7f100004;
    }
    
    /**
     * Subclase para raw — acceso a archivos raw (fuentes, etc.).
     */
    public static final class raw {
        private raw() {}
        public static int assets_fonts_inter = 0x7f120000;
        public static int assets_fonts_sora = 0x7f120001;
        public static int keep = 0x7f120003;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f120004;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f120005;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f120006;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f120007;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f120008;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f120009;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f12000a;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f12000b;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f12000c;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f12000d;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f12000e;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f12000f;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f120010;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f120011;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f120012;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f120013;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f120014;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f120015;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f120016;
    }
    
    /**
     * Subclase para string — acceso a los strings/textos de la app.
     */
    public static final class string {
        private string() {}
        public static int app_name = 0x7f13001f;
        public static int expo_runtime_version = 0x7f1300e5;
        public static int expo_splash_screen_resize_mode = 0x7f1300e6;
        public static int expo_system_ui_user_interface_style = 0x7f1300e7;
        public static int react_native_dev_server_ip = 0x7f1301a7;
    }
    
    /**
     * Subclase para style — acceso a estilos/temas de la app.
     */
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f14000d;
        public static int Theme_App_SplashScreen = 0x7f14029a;
    }
    
    private R() {}
}
