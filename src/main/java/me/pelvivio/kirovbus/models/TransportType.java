/*
 * Maps a numeric route code to a transport type by its thousands group.
 */
package me.pelvivio.kirovbus.models;

/**
 * Transport type of route, bus, etc
 */

public enum TransportType {
    CITYBUS, TROLLEYBUS, LOCALBUS;

    public static TransportType getTypeByCode(int code) {
        TransportType retType = null;
        // Integer division drops the last three digits, so 1005 gives 1, 3101 gives 3 and 5007
        // gives 5; codes below 1000 give 0.
        int codegroup = code / 1000;
        switch (codegroup) {
            case 1: //citybus
                retType = CITYBUS;
                break;
            case 2: //citybus
                retType = CITYBUS;
                break;
            case 3: //localbus
                retType = LOCALBUS;
                break;
            case 5: //trolleybus
                retType = TROLLEYBUS;
                break;
            // Groups 0 and 4 and any group above 5 give null, so callers must handle a null type.
            default:
                retType = null;
        }
        return retType;
    }
}
