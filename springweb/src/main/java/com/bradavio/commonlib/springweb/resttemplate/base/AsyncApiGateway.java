/*
 * Non-blocking HTTP calls that each return an Observable of the full ResponseEntity for one
 * request: a GET, a JSON POST and a multipart POST.
 */
package com.bradavio.commonlib.springweb.resttemplate.base;

import io.reactivex.Observable;

import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

public interface AsyncApiGateway {
    <T> Observable<ResponseEntity<T>> get(String url, Class<T> responseClassType);
    <T, E> Observable<ResponseEntity<T>> post(String url, E request, Class<T> responseClassType);
    <T, E> Observable<ResponseEntity<T>> postForMultipart(String url, MultiValueMap<String, Object> requestParams, Class<T> responseClassType);
}
