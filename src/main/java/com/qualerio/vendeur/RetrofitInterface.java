package com.qualerio.vendeur;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The company's server API. Every call is a JSON post. Calls whose body is a map carry the seller's
 * "token"; the others carry the seller's id in their body.
 */
public interface RetrofitInterface {

    @POST("api/login")
    Call<LoginResult> executeLogin(@Body HashMap<String, String> map);

    @POST("api/day")
    Call<ResponseNode> getDay(@Body HashMap<String, String> map);

    @POST("api/clients/add")
    Call<ResponseNode> addClient(@Body Client client);

    @POST("api/versements")
    Call<ResponseNode> sendVersement(@Body Versement versement);

    @POST("api/bons")
    Call<ResponseNode> sendBon(@Body BonLivraison bon);

    @POST("api/clients/position")
    Call<ResponseNode> updatePosition(@Body Client client);

    @POST("api/packs")
    Call<List<Remise>> getPacks(@Body HashMap<String, String> map);

    @POST("api/packs/articles")
    Call<List<RemiseArticle>> getArticlePacks(@Body HashMap<String, String> map);

    @POST("api/articles")
    Call<List<Article>> getArticles(@Body HashMap<String, String> map);

    @POST("api/clients")
    Call<List<Client>> getClients(@Body HashMap<String, String> map);

    @POST("api/position")
    Call<ResponseNode> setPostion(@Body HashMap<String, String> map);

    @POST("api/visite")
    Call<ResponseNode> setVisite(@Body HashMap<String, String> map);
}
