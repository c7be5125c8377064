/*
 * Resolves the base URL of each named downstream component from the route map bound into
 * RestTemplateProperties. The constructor captures that map once, and every lookup then goes
 * through getBaseUrl(String), which fails fast when a component has no route.
 * getBaseUrl(Components) turns an enum constant into its name key. Each getXxxBaseUrl accessor
 * fixes one constant, so they all share the same lookup and failure behaviour. Because this is a
 * Spring configuration that imports RestTemplateProperties, the properties bean is registered
 * wherever this class is loaded.
 */
package com.bradavio.commonlib.springweb.resttemplate.config;

import com.bradavio.commonlib.models.enums.Components;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.util.Assert;

@Configuration
@Import(RestTemplateProperties.class)
public class BaseUrlConfig {

    private static final Logger log = LoggerFactory.getLogger(BaseUrlConfig.class);

    /**
     * Starts as an empty map so the field is never null, but the constructor replaces it. Keys are
     * component names as returned by Components.getName().
     */
    private Map<String, RestTemplateProperties.Route> routeMap = Collections.emptyMap();

    @Autowired
    public BaseUrlConfig(RestTemplateProperties restTemplateProperties) {

        // A null route map stops context startup with an IllegalArgumentException from Assert,
        // rather than failing later on the first lookup.
        Assert.notNull(restTemplateProperties.getRoute(), "route map can not be null");

        this.routeMap = restTemplateProperties.getRoute();

    }

    /**
     * Looks up by the constant's getName() value, not its enum name, so the configured route keys
     * must match that value.
     */
    public String getBaseUrl(Components components) {
        return getBaseUrl(components.getName());
    }

    /**
     * Example: if a route is keyed by a component's name and has a base URL set, that string is
     * returned; an unknown name throws IllegalArgumentException with the message below.
     */
    public String getBaseUrl(String componentName) {
        RestTemplateProperties.Route route = this.routeMap.get(componentName);

        // Only the route's presence is checked, so a route without a base URL yields null to the
        // caller.
        Assert.notNull(route, "route is not defined in config");

        String baseUrl = route.getBaseUrl();

        // Nothing is cached, so each call reads the map again and logs again.
        log.debug("setting base url for {} to: {}", componentName, baseUrl);

        return baseUrl;
    }

    /**
     * @return CP baseurl
     */
    public String getCpBaseUrl() {
        return getBaseUrl(Components.CP);
    }

    /**
     * @return Map baseurl
     */
    public String getMapBaseUrl() {
        return getBaseUrl(Components.MAP);
    }

    /**
     * @return TSP baseurl
     */
    public String getTspBaseUrl() {
        return getBaseUrl(Components.TSP);
    }

    /**
     * @return TMS baseurl
     */
    public String getTmsBaseUrl() { return getBaseUrl(Components.TMS); }

    /**
     * @return KMS baseurl
     */
    public String getKmsBaseUrl() {
        return getBaseUrl(Components.KMS);
    }

    /**
     * @return CS baseurl
     */
    public String getCsBaseUrl() {
        return getBaseUrl(Components.CS);
    }

    /**
     * @return GS baseurl
     */
    public String getGsBaseUrl() {
        return getBaseUrl(Components.GS);
    }

    /**
     * @return RS baseurl
     */
    public String getRsBaseUrl() {
        return getBaseUrl(Components.RS);
    }

    /**
     * @return CMS baseurl
     */
    public String getCmsBaseUrl() {
        return getBaseUrl(Components.CMS);
    }

    /**
     * @return IAS baseurl
     */
    public String getIasBaseUrl() {
        return getBaseUrl(Components.IAS);
    }

    /**
     * @return PP baseurl
     */
    public String getPpBaseUrl() { return getBaseUrl(Components.PP); }

    /**
     * @return KoditN baseurl
     */
    public String getKoditnBaseUrl() { return getBaseUrl(Components.KODITN); }

    /**
     * Like the documented accessors above, each accessor from here on fixes a single Components
     * constant and throws IllegalArgumentException when that component has no route.
     */
    public String getPcsBaseUrl() {
        return getBaseUrl(Components.PCS);
    }

    public String getPcsiBaseUrl() {
        return getBaseUrl(Components.PCSI);
    }

    public String getRmsBaseUrl() {
        return getBaseUrl(Components.RMS);
    }

    public String getKnotifyBaseUrl() { return getBaseUrl(Components.KNOTIFY); }

    public String getCardseBaseUrl() { return getBaseUrl(Components.CARDSE); }

    public String getEpgBaseUrl() { return getBaseUrl(Components.EPG);}

    public String getRpgBaseUrl() { return getBaseUrl(Components.RPG);}

    public String getCisBaseUrl() { return getBaseUrl(Components.CIS); }

    public String getSmsBaseUrl() { return getBaseUrl(Components.SMS);}

    public String getDmzBaseUrl() { return getBaseUrl(Components.DMZ); }

    public String getVvanBaseUrl() { return getBaseUrl(Components.VVAN); }

    public String getCdmBaseUrl() { return getBaseUrl(Components.CDM); }

    public String getSpgBaseUrl() { return getBaseUrl(Components.SPG); }


    public String getAuthServerBaseUrl() {
        return getBaseUrl(Components.AUTH_SERVER);
    }

    public String getEcsBaseUrl() {
        return getBaseUrl(Components.ECS);
    }

    public String getCmsProxyBaseUrl() {
        return getBaseUrl(Components.CMSPROXY);
    }

    public String getSmBaseUrl() {
        return getBaseUrl(Components.SM);
    }
    /**
     * The no-argument form resolves the same SM route as getSmBaseUrl.
     */
    public String getBaseUrl() {
        return getBaseUrl(Components.SM);
    }

    public String getDfsBaseUrl() {
        return getBaseUrl(Components.DFS);
    }
    public String getKpsBaseUrl() {
        return getBaseUrl(Components.KPS);
    }

    public String getKcpsBaseUrl() {
        return getBaseUrl(Components.KCPS);
    }

    public String getRpgKmBaseUrl() {
        return getBaseUrl(Components.RPGKM);
    }

    public String getDmscoreBaseUrl() {
        return getBaseUrl(Components.DMSCORE);
    }

    public String getSyscoreBaseUrl() {
        return getBaseUrl(Components.SYSCORE);
    }

    public String getCcCoreBaseUrl() { return getBaseUrl(Components.CCCORE); }

    public String getExtchBaseUrl() {
        return getBaseUrl(Components.EXTCH);
    }

    public String getDrsBaseUrl() { return getBaseUrl(Components.DRS); }

    public String getBkOfcBaseUrl() {
        return getBaseUrl(Components.BKOFC);
    }

    public String getBdsBaseUrl() {
        return getBaseUrl(Components.BDS);
    }

}
