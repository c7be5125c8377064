/*
 * Sends HTTP requests with a WebClient and hands each result back as an RxJava Observable. Each
 * method builds headers with a JSON Content-Type plus correlation data from
 * CorrelationHttpHeaderHelper, makes the request, turns the reactive response into a
 * CompletableFuture, and wraps that future with Observable.fromFuture on the given scheduler.
 * toFuture subscribes at once, so the request goes out when the method is called, not when the
 * Observable is subscribed.
 */
package com.bradavio.commonlib.springweb.resttemplate.base;

import com.bradavio.commonlib.springweb.correlation.headerpropagator.http.CorrelationHttpHeaderHelper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.concurrent.CompletableFuture;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.WebClient;

public class AsyncApiGatewayImpl implements AsyncApiGateway {
    /**
     * Observable.fromFuture waits on this scheduler, holding one of its threads until the response
     * arrives.
     */
    private final Scheduler httpClientScheduler;

    private final WebClient webClient;

    public AsyncApiGatewayImpl(WebClient webClient, Scheduler httpClientScheduler) {
        this.webClient = webClient;
        this.httpClientScheduler = httpClientScheduler;
    }

    @Override
    public <T> Observable<ResponseEntity<T>> get(String url, Class<T> responseClassType) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/json");

        // Correlation data is added at call time on the calling thread, into the headers copied
        // into the request below.
        CorrelationHttpHeaderHelper.appendCorrelationDataToHeader(headers);

        // retrieve turns an error status into a failed future, which subscribers receive as an
        // error.
        CompletableFuture<ResponseEntity<T>> exchange = webClient.get()
                .uri(url)
                .headers(httpHeaders -> httpHeaders.addAll(headers))
                .retrieve()
                .toEntity(responseClassType)
                .toFuture();

        // The Observable emits the single ResponseEntity and then completes.
        return Observable.fromFuture(exchange, httpClientScheduler);
    }

    @Override
    public <T, E> Observable<ResponseEntity<T>> post(String url, E request, Class<T> responseClassType) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/json");

        CorrelationHttpHeaderHelper.appendCorrelationDataToHeader(headers);

        // bodyValue has request written by a codec that matches the JSON Content-Type set above.
        CompletableFuture<ResponseEntity<T>> exchange = webClient.post()
                .uri(url)
                .headers(httpHeaders -> httpHeaders.addAll(headers))
                .bodyValue(request)
                .retrieve()
                .toEntity(responseClassType)
                .toFuture();

        return Observable.fromFuture(exchange, httpClientScheduler);
    }

    @Override
    public <T, E> Observable<ResponseEntity<T>> postForMultipart(String url, MultiValueMap<String, Object> requestParams, Class<T> responseClassType) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/json");

        CorrelationHttpHeaderHelper.appendCorrelationDataToHeader(headers);

        // Each key of requestParams becomes a named part holding every value listed under it.
        CompletableFuture<ResponseEntity<T>> exchange = webClient.post()
                .uri(url)
                .headers(httpHeaders -> httpHeaders.addAll(headers))
                .body(BodyInserters.fromMultipartData(requestParams))
                .retrieve()
                .toEntity(responseClassType)
                .toFuture();

        return Observable.fromFuture(exchange, httpClientScheduler);
    }


}
