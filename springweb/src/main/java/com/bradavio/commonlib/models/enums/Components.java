package com.bradavio.commonlib.models.enums;

/**
 * Backends with a route in http.client.route; getName() is the route key.
 */
public enum Components {
    CP, MAP, TSP, TMS, KMS, CS, GS, RS, CMS, IAS, PP, KODITN, PCS, PCSI, RMS, KNOTIFY, CARDSE, EPG,
    RPG, CIS, SMS, DMZ, VVAN, CDM, SPG, AUTH_SERVER, ECS, CMSPROXY, SM, DFS, KPS, KCPS, RPGKM,
    DMSCORE, SYSCORE, CCCORE, EXTCH, DRS, BKOFC, BDS;

    /**
     * The lower-case name with '-' for '_', e.g. AUTH_SERVER gives "auth-server".
     */
    public String getName() {
        return name().toLowerCase().replace('_', '-');
    }
}
