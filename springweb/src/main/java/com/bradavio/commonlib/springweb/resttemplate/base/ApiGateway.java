/*
 * Describes a blocking HTTP client over a RestTemplate: get, post, put and delete helpers that
 * return only the response body, exchange methods that return the full ResponseEntity, and a way
 * to add request interceptors. String urls are templates filled in order from the trailing
 * variables, while URI urls are used as given.
 */
package com.bradavio.commonlib.springweb.resttemplate.base;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

public interface ApiGateway {
    /**
     * Exposes the underlying template, so calls made on it directly share its interceptors and
     * settings.
     */
    RestTemplate getRestTemplate();

    <T> T get(URI url, Class<T> responseType);

    <T> T get(String url, Class<T> responseType, Object... urlVariables);

    <T> T post(String url, Object request, Class<T> responseType, Object... uriVariables);

    <T> T post(String url, HttpEntity<?> requestEntity, Class<T> responseType, Object... uriVariables);

    <T, E> T postWithHeaders(String url, E request, Class<T> responseType, HttpHeaders httpHeaders, Object... uriVariables);

    <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType);

    <T> ResponseEntity<T> exchange(URI url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType);

    <T> ResponseEntity<T> exchange(String url, HttpMethod method, HttpEntity<?> requestEntity, Class<T> responseType, Object... uriVariables);

    <T, E> T put(String url, E request, Class<T> responseType, Object... uriVariables);

    <T, E> T put(String url, HttpEntity requestEntity, Class<T> responseType, Object... uriVariables);

    <T, E> T delete(String url, Class<T> responseType, Object... uriVariables);

    /**
     * Adds to the interceptors that run on every later request made through the shared template.
     */
    void addInterceptor(ClientHttpRequestInterceptor interceptor);
}
