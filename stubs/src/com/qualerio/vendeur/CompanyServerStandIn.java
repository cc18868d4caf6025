package com.qualerio.vendeur;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the company's server, which can't be had here. It serves the calls of
 * RetrofitInterface over plain HTTP on this machine, in the JSON that Gson makes of the app's own
 * classes, and does their work on the data of stubs/company.json: login checks the seller's
 * password and issues a token, map calls check that token, uploads are recorded against known
 * clients and move their balance and the stock. The login always reports the company as expired:
 * that expiry check stays in force here.
 */
public class CompanyServerStandIn {
    static class Seller {
        String password;
        LoginResult profile;
    }

    static class Data {
        ResponseNode day;
        List<Seller> vendeurs;
        List<Client> clients;
        List<Article> articles;
        List<Remise> packs;
        Map<String, List<RemiseArticle>> pack_articles;
    }

    static class Visit {
        String client, date, cause;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    final Data data;
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Client> clients = new LinkedHashMap<>();
    final List<Versement> versements = new ArrayList<>();
    final List<BonLivraison> bons = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<String, String> sellerPositions = new HashMap<>();
    private int nextClient = 1;

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static CompanyServerStandIn start(int port) throws IOException {
        return new CompanyServerStandIn(port);
    }

    private CompanyServerStandIn(int port) throws IOException {
        try (Reader reader = new InputStreamReader(CompanyServerStandIn.class.getResourceAsStream("/company.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        for (Client client : data.clients) {
            clients.put(client.code, client);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), body);
        }
        byte[] bytes = gson.toJson(answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Returns the status code and the object to send back as JSON. */
    private Object[] answer(String path, String body) {
        switch (path) {
            case "/api/login": {
                Map<String, String> map = map(body);
                for (Seller seller : data.vendeurs) {
                    if (seller.profile.getUsername().equals(map.get("username")) && seller.password.equals(map.get("password"))) {
                        LoginResult result = gson.fromJson(gson.toJson(seller.profile), LoginResult.class);
                        result.setToken(UUID.randomUUID().toString());
                        result.setEntreprise_expired(true);
                        sessions.put(result.getToken(), result.get_id());
                        return ok(result);
                    }
                }
                return new Object[]{404, new JsonObject()};
            }
            case "/api/clients/add": {
                Client client = gson.fromJson(body, Client.class);
                if (!sessions.containsValue(client.vendeur)) return unauthorized();
                client.code = "CL" + nextClient++;
                client.solde = 0;
                clients.put(client.code, client);
                ResponseNode node = new ResponseNode();
                node.id = client.code;
                return ok(node);
            }
            case "/api/versements": {
                Versement versement = gson.fromJson(body, Versement.class);
                if (!sessions.containsValue(versement.vendeur)) return unauthorized();
                Client client = clients.get(versement.client);
                if (client == null) return new Object[]{455, new ResponseNode()};
                client.solde -= versement.total;
                versements.add(versement);
                return ok(new ResponseNode());
            }
            case "/api/bons": {
                BonLivraison bon = gson.fromJson(body, BonLivraison.class);
                if (!sessions.containsValue(bon.vendeur)) return unauthorized();
                Client client = clients.get(bon.client);
                if (client == null) return new Object[]{455, new ResponseNode()};
                client.solde += bon.total;
                for (Article line : bon.articles) {
                    for (Article article : data.articles) {
                        if (article.code.equals(line.code)) article.stock -= line.qav;
                    }
                }
                bons.add(bon);
                return ok(new ResponseNode());
            }
            case "/api/clients/position": {
                Client sent = gson.fromJson(body, Client.class);
                Client client = clients.get(sent.code);
                if (client == null) return new Object[]{455, new ResponseNode()};
                client.position = sent.position;
                return ok(new ResponseNode());
            }
        }
        Map<String, String> map = map(body);
        if (!sessions.containsKey(map.get("token"))) return unauthorized();
        switch (path) {
            case "/api/day":
                return ok(day());
            case "/api/packs":
                return ok(data.packs);
            case "/api/packs/articles":
                List<RemiseArticle> articles = data.pack_articles.get(map.get("pack"));
                return ok(articles == null ? new ArrayList<>() : articles);
            case "/api/articles":
                return ok(data.articles);
            case "/api/clients":
                Set<String> visited = visitedToday();
                Set<String> operated = operatedToday();
                for (Client client : clients.values()) {
                    client.visit = visited.contains(client.code);
                    client.op_effectue = operated.contains(client.code);
                }
                return ok(clients.values());
            case "/api/position":
                sellerPositions.put(map.get("id"), map.get("lat") + "A" + map.get("lng"));
                return ok(new ResponseNode());
            case "/api/visite":
                if (!clients.containsKey(map.get("client"))) return new Object[]{455, new ResponseNode()};
                Visit visit = new Visit();
                visit.client = map.get("client");
                visit.date = map.get("date");
                visit.cause = map.get("cause");
                visits.add(visit);
                return ok(new ResponseNode());
        }
        return new Object[]{404, new JsonObject()};
    }

    /** The day's settings, with today's date, its tour (Monday is 0) and the day's counters. */
    private ResponseNode day() {
        ResponseNode day = gson.fromJson(gson.toJson(data.day), ResponseNode.class);
        day.date = today();
        day.index = LocalDate.now().getDayOfWeek().getValue() - 1;
        day.ts = soldToday().size();
        day.tv = visitedToday().size();
        return day;
    }

    private Set<String> visitedToday() {
        Set<String> codes = new HashSet<>();
        for (Visit visit : visits) {
            if (visit.date.startsWith(today())) codes.add(visit.client);
        }
        return codes;
    }

    private Set<String> soldToday() {
        Set<String> codes = new HashSet<>();
        for (BonLivraison bon : bons) {
            if (bon.date.startsWith(today())) codes.add(bon.client);
        }
        return codes;
    }

    private Set<String> operatedToday() {
        Set<String> codes = soldToday();
        for (Versement versement : versements) {
            if (versement.date.startsWith(today())) codes.add(versement.client);
        }
        return codes;
    }

    private Map<String, String> map(String body) {
        Map<String, String> map = gson.fromJson(body, new TypeToken<HashMap<String, String>>() {}.getType());
        return map == null ? new HashMap<>() : map;
    }

    private static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    private static Object[] unauthorized() {
        return new Object[]{401, new JsonObject()};
    }
}
