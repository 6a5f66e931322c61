// Stand-in for the ad strategy server: an ad service, not rebuilt here. It listens on 127.0.0.1
// at a free port, decodes each posted BidRequest and keeps the last one, and answers with the
// StrategyResponseV4 it was handed, or with the HTTP error status it was handed.
package com.sigmob.sdk.common.strategy;

import com.sigmob.sdk.common.models.sigdsp.pb.BidRequest;
import com.sigmob.sdk.common.models.ssp.pb.StrategyResponseV4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class StrategyServer {
    private final HttpServer server;
    private volatile StrategyResponseV4 response = new StrategyResponseV4.Builder().build();
    private volatile int errorStatus;
    private volatile BidRequest lastRequest;

    public StrategyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/strategy";
    }

    public void answer(StrategyResponseV4 response) {
        this.response = response;
        this.errorStatus = 0;
    }

    public void fail(int status) {
        this.errorStatus = status;
    }

    public BidRequest lastRequest() {
        return lastRequest;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            lastRequest = BidRequest.ADAPTER.decode(exchange.getRequestBody());
            if (errorStatus != 0) {
                exchange.sendResponseHeaders(errorStatus, -1);
                return;
            }
            byte[] body = response.encode();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
