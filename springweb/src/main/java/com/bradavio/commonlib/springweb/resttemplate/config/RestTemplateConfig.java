/*
 * Builds the application's outbound HTTP clients on top of two Apache pools, one blocking and one
 * async, both tuned from RestTemplateProperties. On the blocking path, requests pass from the
 * connection manager to an HttpClient with custom retry and optional eviction, then through a
 * request factory and a buffering wrapper to a RestTemplate with interceptors. Each ApiGateway
 * wraps such a template whose error handler is fed by its own ErrorResponseExtractor. The async
 * path mirrors this with a pooled async client, a WebClient connector with filters, and the shared
 * RxJava io scheduler handed to each AsyncApiGateway. Bean methods call one another directly, and
 * because the class is a proxied @Configuration those calls return the single container instance,
 * so every pooled template shares one pool, while the create* helpers build a new template on each
 * call.
 */
package com.bradavio.commonlib.springweb.resttemplate.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradavio.commonlib.errorhandler.model.ErrorResponse;
import com.bradavio.commonlib.logging.LoggingConfig;
import com.bradavio.commonlib.logging.helper.masking.MaskingProperties;
import com.bradavio.commonlib.logging.interceptor.LoggingHttpRequestInterceptor;
import com.bradavio.commonlib.springweb.apiauth.ApiAuthConfiguration;
import com.bradavio.commonlib.springweb.apiauth.SecureApiInterceptor;
import com.bradavio.commonlib.springweb.correlation.headerpropagator.http.ApiDaoInterceptor;
import com.bradavio.commonlib.springweb.resttemplate.base.ApiGateway;
import com.bradavio.commonlib.springweb.resttemplate.base.ApiGatewayImpl;
import com.bradavio.commonlib.springweb.resttemplate.base.AsyncApiGateway;
import com.bradavio.commonlib.springweb.resttemplate.base.AsyncApiGatewayImpl;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.AppErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.CmsBaseResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.ErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.GoogleErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.Km2ErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.KodErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.KppBaseResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.OaDcErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.OaErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.PsmErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorextractor.VvanErrorResponseExtractor;
import com.bradavio.commonlib.springweb.resttemplate.errorhandler.CommonRestErrorHandler;
import com.bradavio.commonlib.springweb.resttemplate.filter.CorrelationHeaderAppenderFilter;
import com.bradavio.commonlib.springweb.resttemplate.filter.ErrorHandlingFilter;
import com.bradavio.commonlib.springweb.resttemplate.interceptor.PlusEncoderInterceptor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.DefaultHttpRequestRetryStrategy;
import org.apache.hc.client5.http.impl.async.CloseableHttpAsyncClient;
import org.apache.hc.client5.http.impl.async.HttpAsyncClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManager;
import org.apache.hc.client5.http.impl.nio.PoolingAsyncClientConnectionManagerBuilder;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.util.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.client.reactive.HttpComponentsClientHttpConnector;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Registers the property, masking and auth classes as beans so the autowired fields below can be
 * satisfied from this configuration alone.
 */
@Configuration
@Import({RestTemplateProperties.class, BaseUrlConfig.class, CommonProperties.class, ApiAuthConfiguration.class,
        MaskingProperties.class})
public class RestTemplateConfig {

    private static final Logger log = LoggerFactory.getLogger(RestTemplateConfig.class);
    // Holds the bound pool, route, retry, logging and JSON settings; every connection, client and
    // template bean below reads it when created.
    @Autowired
    RestTemplateProperties props;
    // Supplies the sender-authentication flag, and is handed whole to SecureApiInterceptor when
    // that flag is on.
    @Autowired
    ApiAuthConfiguration configuration;
    // Passed to every ApiDaoInterceptor this class creates.
    @Autowired
    private CommonProperties commonProperties;
    // Spring's shared mapper builder; only the timestamp branch of mapper() uses it, so only that
    // mapper carries the builder's settings.
    @Autowired
    private Jackson2ObjectMapperBuilder builder;
    // Connect timeout in milliseconds for the two cdm templates only; the pooled clients take
    // theirs from the pool properties.
    private static final int MILLI_SECOND_CONNECT_WAIT_TIME = 500;
    // Read timeout in seconds for cdmRestTemplateSetReadTime, 10 when the property is absent; it
    // is multiplied by 1000 when applied.
    @Value("${readtime.long.timeout:10}")
    private int longReadTimeout;
    // Read timeout in seconds for cdmRestTemplateBatch, 600 (ten minutes) by default.
    @Value("${readtime.batch.timeout:600}")
    private int batchReadTimeout;

    // Marked primary, so this mapper wins any by-type ObjectMapper injection in the context, not
    // only here. Every extractor below receives this same instance. The writeDateKeysAsTimestamps
    // flag picks the builder-based mapper when true and the plain one otherwise.
    @Primary
    @Bean("restTemplateObjectMapper")
    public ObjectMapper mapper() {
        if (props.getJsonSerialization().isWriteDateKeysAsTimestamps()) {
            return createMapperThatWriteDateKeysAsTimestamps();
        } else {
            return createMapperThatWriteDateKeysAsLong();
        }
    }

    // Uses plain Jackson defaults except that unknown JSON properties are ignored instead of
    // failing deserialization; it takes none of the injected builder's settings.
    public ObjectMapper createMapperThatWriteDateKeysAsLong() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    public ObjectMapper createMapperThatWriteDateKeysAsTimestamps() {
        // createXmlMapper(false) makes the builder produce a JSON ObjectMapper rather than an XML
        // one, carrying whatever the injected builder was configured with.
        ObjectMapper objectMapper = builder.createXmlMapper(false).build();
        // Numeric JSON values for enum fields are rejected, so a payload holding 2 for an enum
        // field fails instead of mapping to an ordinal.
        objectMapper.configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true);

        return objectMapper;
    }


    // No destroy method: the context does not own the JVM-wide scheduler, and its inferred
    // shutdown() would stop it for every later context in the JVM (a restart hangs the gateways).
    @Bean(name = "httpClientScheduler", destroyMethod = "")
    public Scheduler httpClientScheduler() {
        return Schedulers.io();
    }

    @Bean
    public ThreadPoolTaskExecutor apiGatewayRequestExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // With a bounded queue, the executor grows past its 5 core threads only once the queue is
        // full. Up to 5000 tasks wait behind 5 threads before a sixth starts. With 50 threads busy
        // and 5000 queued, the next submit is rejected with TaskRejectedException.
        executor.setCorePoolSize(5);
        executor.setMaxPoolSize(50);
        executor.setQueueCapacity(5000);
        return executor;
    }


    // Blocking pool shared by httpClient and its retry strategy. Global and per-host limits come
    // from properties, and routes whose location cannot be parsed keep the default per-route
    // limit.
    @Bean
    PoolingHttpClientConnectionManager poolingHttpClientConnectionManager() {
        Map<String, RestTemplateProperties.Route> routeMap = props.getRoute();
        RestTemplateProperties.Pool poolConfig = props.getPool();

        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();

        // A zero or negative total leaves the library's default total limit in place.
        if (poolConfig.getMaxTotalConnections() > 0)
            connectionManager.setMaxTotal(poolConfig.getMaxTotalConnections());

        // Applied unconditionally; the pool rejects a value that is not positive, so this property
        // must be at least 1.
        connectionManager.setDefaultMaxPerRoute(poolConfig.getDefaultMaxPerRouteConnections());
        // Keep-alive and address reuse apply to every socket this pool opens; the async pool below
        // sets no socket config.
        connectionManager.setDefaultSocketConfig(SocketConfig
                .custom().setSoKeepAlive(true).setSoReuseAddress(true).build());

        // Map keys serve only for lookup; each limit is tied to the host built from the route's
        // scheme and location.
        for (String key : routeMap.keySet()) {
            RestTemplateProperties.Route route = routeMap.get(key);
            HttpHost httpHost = getHttpHostFromRoute(route);
            // This also catches routes with no location, so a route given by url alone is logged
            // as invalid and gets no per-route limit.
            if (httpHost == null) {
                log.warn("invalid location in properties : {}", route.getLocation());
                continue;
            } else {
                log.debug("setting connection limit for route: {} to: {}", httpHost, route.getMaxPerRouteConnections());
            }
            // A zero or negative value leaves the route at the default per-route limit.
            if (route.getMaxPerRouteConnections() > 0)
                connectionManager.setMaxPerRoute(new HttpRoute(httpHost), route.getMaxPerRouteConnections());

        }

        // This is the shared ConnectionConfig bean, so the sync and async pools use the same
        // connect and socket timeouts.
        connectionManager.setDefaultConnectionConfig(connectionConfig());
        // The validate-after-inactivity resolver is installed only for a positive value and uses
        // the same setting for every route. It replaces the default config set above, so it
        // starts from a copy of it.
        if (poolConfig.getValidateAfterInactivity() > 0) {
            log.debug("apache httpClient, validate after inactivity: {} milliseconds",
                poolConfig.getValidateAfterInactivity());
            // The resolver may be called many times; each call builds a fresh config from a copy
            // of the single connectionConfig bean, since the call inside the lambda still goes
            // through the configuration proxy.
            connectionManager.setConnectionConfigResolver(httpRoute ->
                ConnectionConfig.copy(connectionConfig())
                    .setValidateAfterInactivity(TimeValue.of(poolConfig.getValidateAfterInactivity(), TimeUnit.MILLISECONDS))
                    .build());
        }


        return connectionManager;
    }

    // Parses location as host or host:port. For example, "host:8080" gives port 8080, and "host"
    // and "host:" (split drops the trailing empty part) give port -1, meaning none given.
    // "host:abc" gives null, while "a:1:2" gives host a, port 1, ignoring the rest. A digit run
    // beyond int range makes parseInt throw NumberFormatException, failing pool creation.
    private HttpHost getHttpHostFromRoute(RestTemplateProperties.Route route) {
        if (route.getLocation() == null) return null; // a route given by url alone
        String[] hostsAndPort = route.getLocation().split(":");

        if (hostsAndPort.length > 1 && hostsAndPort[1].matches("\\d+")) {
            return new HttpHost(route.getScheme(), hostsAndPort[0], Integer.parseInt(hostsAndPort[1]));
        } else if (hostsAndPort.length == 1) {
            return new HttpHost(route.getScheme(), hostsAndPort[0], -1);
        } else {
            return null;
        }
    }

    // Both timeouts are read as milliseconds; as a bean, this config is shared by both pools and
    // by their per-route resolvers.
    @Bean
    ConnectionConfig connectionConfig() {
        return ConnectionConfig.custom()
            .setConnectTimeout(props.getPool().getConnectionTimeout(), TimeUnit.MILLISECONDS)
            .setSocketTimeout(props.getPool().getSocketTimeout(), TimeUnit.MILLISECONDS)
            .build();
    }

    // Library-default retry rules, used as the delegate inside the custom retry strategies of both
    // clients.
    @Bean
    HttpRequestRetryStrategy retryStrategy() {
        return new DefaultHttpRequestRetryStrategy();
    }


    // Both calls to poolingHttpClientConnectionManager() yield the one pool bean, so the retry
    // strategy inspects the very pool this client leases from. The stale-connection idle timeout
    // and retry limit are passed straight from properties.
    @Bean
    HttpClient httpClient() {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
            .setConnectionManager(poolingHttpClientConnectionManager())
            .setRetryStrategy(new CustomHttpRetryStrategy(
                    poolingHttpClientConnectionManager(),
                    retryStrategy(),
                    props.getPool().getIdleTimeoutForStaleConnection(),
                    props.getRetry().getLimit()));

        // Either eviction option makes the built client run a background evictor over its pool.
        if (props.getPool().isEvictExpiredConnections()) {
            log.trace("apache httpClient, evict expired connections is enabled");
            httpClientBuilder.evictExpiredConnections();
        }

        int idleTimeOut = props.getPool().getEvictIdleConnectionsAfter();
        // Only a positive millisecond value enables idle eviction; for example, 30000 closes
        // connections idle for more than 30 seconds.
        if (idleTimeOut > 0) {
            log.trace("apache httpClient, evict idle connections after: {} milliseconds", idleTimeOut);
            httpClientBuilder.evictIdleConnections(TimeValue.of(idleTimeOut, TimeUnit.MILLISECONDS));
        }

        return httpClientBuilder.build();
    }

    // A singleton bridge from Spring's client API to the pooled HttpClient; all pooled
    // RestTemplates wrap this one factory.
    @Bean
    HttpComponentsClientHttpRequestFactory requestFactory() {
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setHttpClient(httpClient());

        return requestFactory;
    }


    // Primary among the several RestTemplate beans declared here, so unqualified RestTemplate
    // injection gets this pooled, intercepted template. It keeps RestTemplate's default error
    // handler.
    @Bean
    @ConditionalOnMissingBean(RestTemplate.class)
    @Primary
    public RestTemplate getRestTemplate() {
        return createRestTemplate();
    }

    // Bypasses the Apache pool and sets no error handler, so 4xx and 5xx responses raise Spring's
    // standard client and server exceptions.
    @Bean(name = "RestTemplateWithoutPool")
    public RestTemplate getRestTemplateWithoutPool() {
        return createRestTemplateWithoutPoolAndExtractor();
    }

    // Builds a new pooled template per call and replaces its error handler with
    // CommonRestErrorHandler, so each gateway decodes error bodies with its own extractor while
    // sharing the one pool.
    public RestTemplate createRestTemplate(
        ErrorResponseExtractor<? extends ErrorResponse> errorResponseExtractor) {

        RestTemplate restTemplateForApiGateway = createRestTemplate();

        restTemplateForApiGateway.setErrorHandler(new CommonRestErrorHandler(errorResponseExtractor));
        return restTemplateForApiGateway;
    }

    // Uses the same pooled factory, but interceptors() sets the list outright. That leaves only
    // header propagation and optional logging, with no PlusEncoderInterceptor and no
    // SecureApiInterceptor whatever the auth flag says.
    public RestTemplate createRestTemplateWithoutSecurity() {

        RestTemplateBuilder builder = new RestTemplateBuilder()
                .requestFactory(()-> new BufferingClientHttpRequestFactory(requestFactory()))
                .interceptors(Arrays.<ClientHttpRequestInterceptor>asList(new ApiDaoInterceptor(commonProperties)));
        if (props.getLogging().isEnabled()) {
            LoggingConfig loggingConfig = LoggingConfig.builder()
                    .enabled(props.getLogging().isEnabled())
                    .payloadPrint(props.getLogging().isPayloadPrint())
                    .headerPrint(props.getLogging().isHeaderPrint())
                    .payloadPrintForThisContentType(props.getLogging().getPayloadPrintForThisContentType())
                    .build();

            // RestTemplateBuilder is immutable and each call returns a new builder, so dropping
            // this reassignment would silently drop the interceptor.
            builder = builder.additionalInterceptors(new LoggingHttpRequestInterceptor(loggingConfig));
        }
        return builder.build();
    }

    // Interceptors run in the order added: ApiDaoInterceptor, PlusEncoderInterceptor, logging when
    // enabled, then SecureApiInterceptor when sender authentication is on. The security
    // interceptor therefore acts after logging has been invoked.
    public RestTemplate createRestTemplate() {
        // The supplier runs at build() and requestFactory() returns the shared bean. The buffering
        // wrapper holds each response body in memory so interceptors and the error handler can
        // read it more than once.
        RestTemplateBuilder builder = new RestTemplateBuilder()
                .requestFactory(()-> new BufferingClientHttpRequestFactory(requestFactory()))
            .additionalInterceptors(Arrays.<ClientHttpRequestInterceptor>asList(new ApiDaoInterceptor(commonProperties),
                new PlusEncoderInterceptor()));
        if (props.getLogging().isEnabled()) {
            LoggingConfig loggingConfig = LoggingConfig.builder()
                .enabled(props.getLogging().isEnabled())
                .payloadPrint(props.getLogging().isPayloadPrint())
                .headerPrint(props.getLogging().isHeaderPrint())
                .payloadPrintForThisContentType(props.getLogging().getPayloadPrintForThisContentType())
                .build();

            builder = builder.additionalInterceptors(new LoggingHttpRequestInterceptor(loggingConfig));
        }

        // SecureApiInterceptor is added only when sender authentication is enabled.
        if (configuration.getSenderEnableAuthentication()) {
            builder = builder.additionalInterceptors(new SecureApiInterceptor(this.configuration));
        }

        return builder.build();
    }

    // For callers that want the unpooled template with default error handling.
    public RestTemplate createRestTemplateWithoutPoolAndExtractor() {
        return createRestTemplateBuilderWithoutPool().build();
    }

    // Same unpooled builder, with CommonRestErrorHandler set before build so error bodies go
    // through the given extractor.
    public RestTemplate createRestTemplateWithoutPool(
            ErrorResponseExtractor<? extends ErrorResponse> errorResponseExtractor) {
        RestTemplateBuilder builder = createRestTemplateBuilderWithoutPool();
        builder = builder.errorHandler(new CommonRestErrorHandler(errorResponseExtractor));
        return builder.build();
    }

    // Unpooled variant in which SimpleClientHttpRequestFactory opens JDK HttpURLConnections, so
    // none of the Apache pool limits, timeouts, retry or eviction settings apply. It is returned
    // unbuilt so callers can add an error handler first. Its interceptors are ApiDao, optional
    // logging and optional auth, without PlusEncoderInterceptor.
    public RestTemplateBuilder createRestTemplateBuilderWithoutPool() {
        RestTemplateBuilder builder = new RestTemplateBuilder()
            .requestFactory(() -> new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()))
            .interceptors(Arrays.<ClientHttpRequestInterceptor>asList(new ApiDaoInterceptor(commonProperties)));

        if (props.getLogging().isEnabled()) {
            LoggingConfig loggingConfig = LoggingConfig.builder()
                .enabled(props.getLogging().isEnabled())
                .payloadPrint(props.getLogging().isPayloadPrint())
                .headerPrint(props.getLogging().isHeaderPrint())
                .payloadPrintForThisContentType(props.getLogging().getPayloadPrintForThisContentType())
                .build();

            builder = builder.additionalInterceptors(new LoggingHttpRequestInterceptor(loggingConfig));
        }

        if (configuration.getSenderEnableAuthentication()) {
            builder = builder.additionalInterceptors(new SecureApiInterceptor(this.configuration));
        }

        return builder;
    }

    /*************** Async section ************************/

    @Bean
    PoolingAsyncClientConnectionManager poolingAsyncHttpClientConnectionManager() {
        // Async counterpart of the blocking pool, built route by route the same way and with the
        // same validate-after-inactivity resolver.
        Map<String, RestTemplateProperties.Route> routeMap = props.getRoute();
        RestTemplateProperties.Pool poolConfig = props.getPool();

        PoolingAsyncClientConnectionManager connectionManager =
            PoolingAsyncClientConnectionManagerBuilder.create().build();

        if (poolConfig.getMaxTotalConnections() > 0)
            connectionManager.setMaxTotal(poolConfig.getMaxTotalConnections());

        connectionManager.setDefaultMaxPerRoute(poolConfig.getDefaultMaxPerRouteConnections());

        for (String key : routeMap.keySet()) {
            RestTemplateProperties.Route route = routeMap.get(key);
            HttpHost httpHost = getHttpHostFromRoute(route);
            if (httpHost == null) {
                log.warn("invalid location in properties : {}", route.getLocation());
                continue;
            } else {
                log.debug("setting connection limit for route: {} to: {}", httpHost, route.getMaxPerRouteConnections());
            }
            if (route.getMaxPerRouteConnections() > 0)
                connectionManager.setMaxPerRoute(new HttpRoute(httpHost), route.getMaxPerRouteConnections());

        }

        connectionManager.setDefaultConnectionConfig(connectionConfig());
        if (poolConfig.getValidateAfterInactivity() > 0) {
            log.debug("apache httpClient, validate after inactivity: {} milliseconds",
                poolConfig.getValidateAfterInactivity());
            connectionManager.setConnectionConfigResolver(httpRoute ->
                ConnectionConfig.copy(connectionConfig())
                    .setValidateAfterInactivity(TimeValue.of(poolConfig.getValidateAfterInactivity(), TimeUnit.MILLISECONDS))
                    .build());
        }


        return connectionManager;
    }

    @Bean
    CloseableHttpAsyncClient httpAsyncClient() {
        // As with the blocking client, both connection-manager calls return one bean, so the async
        // retry strategy sees the pool this client uses.
        HttpAsyncClientBuilder httpAsyncClientBuilder = HttpAsyncClientBuilder.create()
            .setConnectionManager(poolingAsyncHttpClientConnectionManager())
            .setRetryStrategy(new CustomAsyncHttpRetryStrategy(
                    poolingAsyncHttpClientConnectionManager(),
                    retryStrategy(),
                    props.getPool().getIdleTimeoutForStaleConnection(),
                    props.getRetry().getLimit()));

        if (props.getPool().isEvictExpiredConnections()) {
            log.trace("apache httpClient, evict expired connections is enabled");
            httpAsyncClientBuilder.evictExpiredConnections();
        }

        int idleTimeOut = props.getPool().getEvictIdleConnectionsAfter();
        if (idleTimeOut > 0) {
            log.trace("apache httpClient, evict idle connections after: {} milliseconds", idleTimeOut);
            httpAsyncClientBuilder.evictIdleConnections(TimeValue.of(idleTimeOut, TimeUnit.MILLISECONDS));
        }

        return httpAsyncClientBuilder.build();
    }

    @Bean
    HttpComponentsClientHttpConnector clientHttpConnector() {
        // Spring's connector starts the async client in its constructor; as a singleton it is
        // shared by every WebClient built below.
        return new HttpComponentsClientHttpConnector(httpAsyncClient());
    }

    private WebClient getWebClientForAsyncApiGateway(
        ErrorResponseExtractor<? extends ErrorResponse> errorResponseExtractor) {

        // Builds a new WebClient per call over the shared connector. Filters apply in the order
        // added, so the error filter wraps the correlation-header filter and the exchange, and
        // sees each response after it passes back out.
        return WebClient.builder()
            .clientConnector(clientHttpConnector())
            .filter(ErrorHandlingFilter.errorHandler(errorResponseExtractor))
            .filter(CorrelationHeaderAppenderFilter.headerAppender())
            .build();
    }

    @Bean(value = "appApiGateway")
    public ApiGateway appApiGateway() {
        // Each sync gateway pairs one extractor with its own template. The extractor gets the
        // primary mapper, and all these templates share the single pool.
        return new ApiGatewayImpl(createRestTemplate(new AppErrorResponseExtractor(mapper())));
    }

    @Bean(value = "appAsyncApiGateway")
    public AsyncApiGateway asyncAppApiGateway() {
        // Each async gateway gets a WebClient with the matching extractor plus the io scheduler
        // from httpClientScheduler(), which is the same instance for all of them.
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new AppErrorResponseExtractor(mapper())),
            httpClientScheduler());
    }

    @Bean(value = "kppApiGateway")
    public ApiGateway kppApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new KppBaseResponseExtractor(mapper())));
    }

    @Bean(value = "kppAsyncApiGateway")
    public AsyncApiGateway asyncKppApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new KppBaseResponseExtractor(mapper())),
            httpClientScheduler());
    }

    // Primary, so injecting ApiGateway by type without a qualifier yields this gateway.
    @Bean(value = "km2ApiGateway")
    @Primary
    public ApiGateway km2ApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new Km2ErrorResponseExtractor(mapper())));
    }

    @Bean(value = "km2AsyncApiGateway")
    public AsyncApiGateway asyncKm2ApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new Km2ErrorResponseExtractor(mapper())),
            httpClientScheduler());
    }

    @Bean(value = "psmApiGateway")
    public ApiGateway psmApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new PsmErrorResponseExtractor(mapper())));
    }

    @Bean(value = "psmAsyncApiGateway")
    public AsyncApiGateway asyncPsmApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new PsmErrorResponseExtractor(mapper())),
            httpClientScheduler());
    }

    @Bean(value = "cmsApiGateway")
    ApiGateway cmsApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new CmsBaseResponseExtractor(mapper())));
    }

    // Qualifiers must use this bean name exactly as written. This gateway and the next use the
    // unpooled template with CommonRestErrorHandler.
    @Bean(value = "cmsApiGatewayWihtoutPool")
    ApiGateway cmsApiGatewayWithoutPool() {
        return new ApiGatewayImpl(createRestTemplateWithoutPool(new CmsBaseResponseExtractor(mapper())));
    }

    @Bean(value = "kppApiGatewayWihtoutPool")
    ApiGateway kppApiGatewayWithoutPool() {
        return new ApiGatewayImpl(createRestTemplateWithoutPool(new KppBaseResponseExtractor(mapper())));
    }

    @Bean(value = "cmsAsyncApiGateway")
    public AsyncApiGateway asyncCmsApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new CmsBaseResponseExtractor(mapper())),
            httpClientScheduler());
    }

    @Bean(value = "kodApiGateway")
    ApiGateway kodApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new KodErrorResponseExtractor(mapper())));
    }

    @Bean(value = "kodAsyncApiGateway")
    public AsyncApiGateway asyncKodApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new KodErrorResponseExtractor(mapper())),
            httpClientScheduler());
    }

    @Bean(value = "oaApiGateway")
    ApiGateway oaApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new OaErrorResponseExtractor(mapper())));
    }

    @Bean(value = "oaAsyncApiGateway")
    public AsyncApiGateway asyncOaApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new OaErrorResponseExtractor(mapper())),
            httpClientScheduler());
    }

    @Bean(value = "oaDcApiGateway")
    ApiGateway oaDcApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new OaDcErrorResponseExtractor(mapper())));
    }

    @Bean(value = "oaDcAsyncApiGateway")
    public AsyncApiGateway asyncOaDcApiGateway() {
        return new AsyncApiGatewayImpl(getWebClientForAsyncApiGateway(new OaDcErrorResponseExtractor(mapper())),
            httpClientScheduler());
    }

    // The vvan and google gateways have no async counterpart in this class.
    @Bean(value = "vvanApiGateway")
    public ApiGateway vvanApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new VvanErrorResponseExtractor(mapper())));
    }

    @Bean(value = "googleApiGateway")
    public ApiGateway googleApiGateway() {
        return new ApiGatewayImpl(createRestTemplate(new GoogleErrorResponseExtractor(mapper())));
    }

    // Plain template built outside the builder, with no interceptors, no custom error handler and
    // no pool. Only the JSON and String converters are registered, replacing the defaults, so any
    // other body type finds no converter and fails with RestClientException.
    @Bean(value = "cdmRestTemplateSetReadTime")
    public RestTemplate getRestTemplateSetReadTime() {
        RestTemplate restTemplate = new RestTemplate();
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        converters.add(new MappingJackson2HttpMessageConverter());
        converters.add(new StringHttpMessageConverter());
        restTemplate.setMessageConverters(converters);
        final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(MILLI_SECOND_CONNECT_WAIT_TIME);
        // The default 10 gives a 10000 ms read timeout; a property above 2147483 overflows the int
        // product.
        requestFactory.setReadTimeout(longReadTimeout * 1000);
        restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(requestFactory));
        return restTemplate;
    }

    // Same setup as cdmRestTemplateSetReadTime, but with the batch read timeout.
    @Bean(value = "cdmRestTemplateBatch")
    public RestTemplate getRestTemplateBatch() {
        RestTemplate restTemplate = new RestTemplate();
        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        converters.add(new MappingJackson2HttpMessageConverter());
        converters.add(new StringHttpMessageConverter());
        restTemplate.setMessageConverters(converters);
        final SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(MILLI_SECOND_CONNECT_WAIT_TIME);
        // The default 600 gives a read timeout of 600000 ms.
        requestFactory.setReadTimeout(batchReadTimeout * 1000);
        restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(requestFactory));
        return restTemplate;
    }
}
