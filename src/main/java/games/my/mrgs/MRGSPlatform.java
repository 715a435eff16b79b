/*
 * The platform in MRGServiceParams, whose name HttpRequest sends as X-Platform.
 */
package games.my.mrgs;

public enum MRGSPlatform {
    ANDROID, AMAZON, SAMSUNG, HUAWEI
}
