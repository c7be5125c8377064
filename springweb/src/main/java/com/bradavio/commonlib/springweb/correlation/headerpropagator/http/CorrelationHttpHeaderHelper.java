package com.bradavio.commonlib.springweb.correlation.headerpropagator.http;

import com.bradavio.commonlib.logging.helper.masking.MaskingRule;
import com.bradavio.commonlib.logging.helper.masking.MaskingUtil;
import com.bradavio.commonlib.springweb.correlation.CorrelationConfigProperties;
import com.bradavio.commonlib.springweb.correlation.core.RequestContext;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderField;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.CorrelationHeaderUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpResponse;

/**
 * this is the class which will insert and extract headers from http request and http response
 */
public class CorrelationHttpHeaderHelper {
    private static final Logger log = LoggerFactory.getLogger(CorrelationHttpHeaderHelper.class);

    /*
    Appends correlation headers to request header
    @param httpHeaders : the http header
    */
    public static void appendCorrelationDataToHeader(HttpHeaders httpHeaders) {
        for (CorrelationHeaderField correlationHeaderField : CorrelationHeaderField.values()) {
            String value = CorrelationHeaderUtil.get(correlationHeaderField);
            if (value != null)
                httpHeaders.set(correlationHeaderField.getName(), value);
        }
    }

    /*
    Appends correlation headers to request
    @param request : the http request
    */
    public static void appendHeaders(HttpRequest request) {
        appendCorrelationDataToHeader(request.getHeaders());

        log.trace("Request correlation parameters prepared");
    }

    /*
    creates correlation parameters from request headers and creates correlation header map
    Also performs cid expiry time checking
    @param : httpServletRequest
    @param : httpServletResponse
    @param : correlation property configuration class for the service
    @return : whether the incoming cid has expired
    */
    public static boolean prepareCorrelationParams(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, CorrelationConfigProperties correlationConfigProperties) {
        log.trace("Request Correlation Parameters : ");
        String value, maskedValue;
        for (CorrelationHeaderField correlationHeaderField : CorrelationHeaderField.values()) {
            value = httpServletRequest.getHeader(correlationHeaderField.getName());
            CorrelationHeaderUtil.set(correlationHeaderField, value);

            maskedValue = value;
            if (correlationHeaderField.equals(CorrelationHeaderField.PHONE_NUMBER_HEADER_FIELD)) {
                maskedValue = MaskingUtil.getMaskedDataFromPlainData(value, MaskingRule.MOBILE_NO);
            }

            if (!correlationHeaderField.equals(CorrelationHeaderField.AUTH_TOKEN) && !correlationHeaderField.equals(CorrelationHeaderField.REFRESH_TOKEN))
                log.trace("{} : {}", correlationHeaderField.getName(), maskedValue);
        }

        boolean expiredCid = false;
        String currentCorrelationId = CorrelationHeaderUtil.get(CorrelationHeaderField.CORRELATION_ID_HEADER_FIELD);
        if (currentCorrelationId == null) {        // create new correlation id
            currentCorrelationId = RequestContext.generateId();
            log.debug("Generated Correlation Id: {}", currentCorrelationId);
            CorrelationHeaderUtil.set(CorrelationHeaderField.CORRELATION_ID_HEADER_FIELD, currentCorrelationId);
        }else if (correlationConfigProperties.isCidExpiryCheckingEnabled()) {        // correlation already exist
            try {
                Date dateFromCid = RequestContext.getDateFromCid(currentCorrelationId);
                if (dateFromCid.getTime() + correlationConfigProperties.getCidExpiryTime() < new Date().getTime())
                    expiredCid = true;
            } catch(ParseException e) {
                log.warn("Cid format is wrong, cid={}", currentCorrelationId);
            }
        }

        return expiredCid;
    }

    /*
    creates correlation parameters from client response headers and creates correlation header map
    @param : clientHttpResponse : the response got from a web client
    */
    public static void prepareCorrelationParams(ClientHttpResponse clientHttpResponse) {
        log.trace("Client Response Correlation Parameters : ");
        String value;
        for (CorrelationHeaderField correlationHeaderField : CorrelationHeaderField.values()) {
            value = clientHttpResponse.getHeaders().getFirst(correlationHeaderField.getName());
            if (value != null) {
                CorrelationHeaderUtil.set(correlationHeaderField, value);
            }

            if (correlationHeaderField.equals(CorrelationHeaderField.PHONE_NUMBER_HEADER_FIELD)) {
                value = MaskingUtil.getMaskedDataFromPlainData(value, MaskingRule.MOBILE_NO);
            }

            if (!correlationHeaderField.equals(CorrelationHeaderField.AUTH_TOKEN) && !correlationHeaderField.equals(CorrelationHeaderField.REFRESH_TOKEN))
                log.trace("{} : {}", correlationHeaderField.getName(), value);
        }

        log.trace("Correlation parameters updated from client response");
    }

    /*
    * Updates correlation headers to response header
    * @param httpServletResponse : the http response
    * */
    public static void updateCorrelationHeaders(HttpServletResponse httpServletResponse) {
        for (CorrelationHeaderField correlationHeaderField : CorrelationHeaderField.values()) {
            if (CorrelationHeaderUtil.get(correlationHeaderField) != null && httpServletResponse.getHeader(correlationHeaderField.getName()) == null) {
                httpServletResponse.setHeader(correlationHeaderField.getName(), CorrelationHeaderUtil.get(correlationHeaderField));
            }
        }
        log.trace("Response correlation parameters prepared");
    }
}
