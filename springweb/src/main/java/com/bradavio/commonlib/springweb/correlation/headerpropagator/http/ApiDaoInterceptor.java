/*
 * Wraps each outgoing RestTemplate call. It copies the current thread's non-null correlation
 * values into the request headers and sets X-KM-CALLER to the configured service name. It then
 * sends the request and copies any correlation headers present in the response back into the
 * thread context, leaving fields missing from the response unchanged.
 */
package com.bradavio.commonlib.springweb.correlation.headerpropagator.http;

import com.bradavio.commonlib.springweb.resttemplate.config.CommonProperties;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class ApiDaoInterceptor implements ClientHttpRequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(ApiDaoInterceptor.class);

    CommonProperties commonProperties = null;

    public ApiDaoInterceptor(CommonProperties commonProperties){
        this.commonProperties = commonProperties;
    }
    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        CorrelationHttpHeaderHelper.appendHeaders(request);
        // set replaces any earlier X-KM-CALLER value; commonProperties must be non-null or this
        // line throws.
        request.getHeaders().set("X-KM-CALLER", commonProperties.getServicename());
        ClientHttpResponse response = execution.execute(request, body);
        CorrelationHttpHeaderHelper.prepareCorrelationParams(response);
        return response;
    }
}
