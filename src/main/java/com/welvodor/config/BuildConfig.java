package com.welvodor.config;

import java.util.HashMap;

public final class BuildConfig {
    // Application name
    public final static String APPLICATION_NAME = "Caveman Wars Premium";

    // Authoring configuration parameters
    public static HashMap<String, String> GAME_CONFIG = new HashMap<String, String>() {
        {
            put("mando.googledownloader.main.file.size", "0");
            put("mando.authoring.asset.bundle.not.used", "true");
            put("com.welvodor.game.debug.displayConsole", "false");
            put("mando.authoring.asset.bundle.version", "1858");
            put("mando.googleplayservice.appid", "");
            put("mando.google.play.key", "");
            put("mando.screen.autorotateLandscape", "true");
            put("mando.loader.appkey", "");
            put("script.compress.destination.serv01", "10mg\\Cavemen War\\Builds\\Android");
            put("mando.authoring.minSDKVersion", "9");
            put("mando.flurry.analytics.available", "true");
            put("mando.flurry.key.coppa", "YOUR_FLURRY_COPPA_KEY");
            put("mando.leadbolt.sectionid", "");
            put("mando.ama.mediation.timeout", "5");
            put("mando.sponsorpay.appid", "");
            put("mando.facebook.appid", "YOUR_FACEBOOK_APP_ID");
            put("mando.game.firstScene", "Caveman_00");
            put("mando.application.rotation", "sensorLandscape");
            put("mando.revmov.appid", "");
            put("mando.application.name", "Caveman Wars Premium");
            put("mando.getmoregames.available", "true");
            put("mando.sponsorpay.key", "");
            put("mando.tapjoy.appid", "");
            put("mando.chartboost.signature", "");
            put("mando.tapjoy.key", "");
            put("mando.authoring.game.name", "CavemanWars");
            put("mando.googlecloudmessaging.sender_id", "");
            put("mando.pocketchange.appid", "");
            put("mando.application.type", "premium");
            put("mando.facebook.available", "true");
            put("mando.flurry.available", "true");
            put("mando.application.bundleid", "com.welvodor.cavemenpremium");
            put("mando.flurry.ads.available", "false");
            put("mando.googledownloader.main.file.crc32", "0");
            put("version.name", "1.0.0.1858");
            put("mando.flurry.key", "YOUR_FLURRY_KEY");
            put("mando.downloader.available", "false");
            put("mando.googledownloader.main.file.version", "1");
            put("mando.chartboost.appid", "");
            put("version.code", "1858");
            put("script.compress.destination.dropbox", "CavemenWars\\Builds\\Android");
            put("mando.authoring.package.name.prefix", "Premium");
            put("mando.inneractive.appid", "");
        }
    };
}
