/*
 * Implements ApiGateway as thin wrappers over the one RestTemplate given to the constructor. The
 * body-returning methods go through exchange and then getBody, so error statuses are dealt with by
 * the template's error handler and an empty body gives null. The object-taking post and put and
 * the delete helper set a JSON Content-Type, while the variants that take an HttpEntity or
 * HttpHeaders send exactly the headers the caller built.
 */
package com.bradavio.commonlib.springweb.resttemplate.base;

import java.net.URI;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

public class ApiGatewayImpl implements ApiGateway {
    /**
     * Shared by every call, including those made on the instance that getRestTemplate returns;
     * addInterceptor changes it for all of them.
     */
    private RestTemplate restTemplate;

    public ApiGatewayImpl(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    @Override
    public RestTemplate getRestTemplate(){
        return restTemplate;
    }

    @Override
    public <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType, Object ... uriVariables) {
        return restTemplate.exchange(url, method, requestEntity, responseType, uriVariables);
    }

    @Override
    public <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType) {
        return restTemplate.exchange(url, method, requestEntity, responseType);
    }

    @Override
    public <T> ResponseEntity<T> exchange(URI url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType) {
        return restTemplate.exchange(url, method, requestEntity, responseType);
    }

    @Override
    public <T> T post(String url, Object request, Class<T> responseType, Object ... uriVariables) {

        HttpHeaders headers = new HttpHeaders();
        // With this header RestTemplate picks a message converter that can write request as JSON.
        headers.set("Content-Type", MediaType.APPLICATION_JSON_VALUE);

        HttpEntity<?> httpEntity = new HttpEntity<>(request, headers);

        // uriVariables fill placeholders in order, for example url "/users/{id}" with 42 becomes
        // "/users/42".
        return restTemplate.exchange(url, HttpMethod.POST, httpEntity, responseType, uriVariables).getBody();
    }

    @Override
    public <T> T post(String url,  HttpEntity<?> requestEntity, Class<T> responseType, Object ... uriVariables) {
        return restTemplate.exchange(url, HttpMethod.POST, requestEntity, responseType, uriVariables).getBody();
    }

    @Override
    public <T, E> T postWithHeaders(String url, E request, Class<T> responseClassType, HttpHeaders httpHeaders, Object ... uriVariables) {
        // httpHeaders is sent as given, so no Content-Type is added unless the caller set one.
        HttpEntity<E> httpEntity = new HttpEntity<>(request, httpHeaders);

        return restTemplate.exchange(url, HttpMethod.POST, httpEntity, responseClassType, uriVariables).getBody();
    }

    @Override
    public <T> T get(String url, Class<T> responseType, Object ... urlVariables) {
        // getForObject converts and returns the body directly, with no ResponseEntity;
        // placeholders in url are filled from urlVariables in order.
        return restTemplate.getForObject(url, responseType, urlVariables);
    }

    @Override
    public <T> T get(URI url, Class<T> responseType) {
        // The URI is sent as it is, with no template expansion.
        return restTemplate.getForObject(url, responseType);
    }

    @Override
    public <T, E> T delete(String url, Class<T> responseClassType, Object ... uriVariables) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("Content-Type", MediaType.APPLICATION_JSON_VALUE);

        // The entity carries only the header and no body.
        HttpEntity<E> httpEntity = new HttpEntity<>(httpHeaders);

        // The url is a template filled from uriVariables, as in put.
        return restTemplate.exchange(url, HttpMethod.DELETE, httpEntity, responseClassType, uriVariables).getBody();
    }

    @Override
    public <T, E> T put(String url, E request, Class<T> responseClassType, Object ... uriVariables) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("Content-Type", MediaType.APPLICATION_JSON_VALUE);

        HttpEntity<E> httpEntity = new HttpEntity<>(request, httpHeaders);

        return restTemplate.exchange(url, HttpMethod.PUT, httpEntity, responseClassType, uriVariables).getBody();
    }

    @Override
    public <T, E> T put(String url, HttpEntity requestEntity, Class<T> responseClassType, Object ... uriVariables) {
        // The raw HttpEntity is sent with its body and headers unchanged; the E type parameter
        // plays no part.
        return restTemplate.exchange(url, HttpMethod.PUT, requestEntity, responseClassType, uriVariables).getBody();
    }

    @Override
    public void addInterceptor(ClientHttpRequestInterceptor interceptor) {
        // The new interceptor goes at the end of the current list, and the list is then set back
        // on the template.
        List<ClientHttpRequestInterceptor> interceptors = restTemplate.getInterceptors();
        interceptors.add(interceptor);

        restTemplate.setInterceptors(interceptors);
    }
}
