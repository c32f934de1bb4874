/*
 * Builds a playlist tree from a server JSON object for storage in Realm, keyed by the JSON id. The
 * JSON constructor fills the scalar fields and wraps each tag string in a RealmString. It recurses
 * into sub_playlists to build child playlists and hands each element of files to the ShFile
 * parser. Both constructors start with empty lists, so tags, sub_playlists and shFiles are
 * non-null after construction.
 */
package com.android.signhabit.models;

import io.realm.PlaylistRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends RealmObject implements PlaylistRealmProxyInterface {
    /**
     * Taken straight from the JSON id, with no local counter; an object without id keeps the
     * default 0.
     */
    @PrimaryKey
    public int id;
    public String name;
    public int order;
    public String owner;
    public RealmList<RealmString> tags;
    /**
     * Built recursively, so the depth follows the JSON nesting.
     */
    public RealmList<Playlist> sub_playlists;
    public String description;
    public RealmList<ShFile> shFiles;

    public Playlist(){
        realmSet$tags(new RealmList<>());
        realmSet$sub_playlists(new RealmList<>());
        realmSet$shFiles(new RealmList<>());
    }

    /**
     * All keys are read in a fixed order inside one try block. The first JSONException, such as a
     * tags value that is not an array, stops parsing: fields read before it keep their values and
     * later ones stay at defaults. A null jsonObject yields an empty playlist with id 0.
     */
    public Playlist(JSONObject jsonObject){
        realmSet$tags(new RealmList<>());
        realmSet$sub_playlists(new RealmList<>());
        realmSet$shFiles(new RealmList<>());
        try {
            if(jsonObject != null){
                if(jsonObject.has("id")){
                    realmSet$id(jsonObject.getInt("id"));
                }
                if(jsonObject.has("name")){
                    realmSet$name(jsonObject.getString("name"));
                }
                if(jsonObject.has("order")){
                    realmSet$order(jsonObject.getInt("order"));
                }
                if(jsonObject.has("owner")){
                    realmSet$owner(jsonObject.getString("owner"));
                }
                // The null check keeps getJSONArray from throwing on a JSON null, which would
                // abort every later key. For example, ["news","sport"] adds two RealmString
                // entries in that order.
                if(jsonObject.has("tags") && !jsonObject.isNull("tags")){
                    JSONArray tags = jsonObject.getJSONArray("tags");
                    for(int i = 0;i < tags.length(); i++){
                        RealmString tagStr = new RealmString();
                        tagStr.setString(tags.getString(i));
                        realmGet$tags().add(tagStr);
                    }
                }
                if(jsonObject.has("sub_playlists") && !jsonObject.isNull("sub_playlists")){
                    JSONArray sub_playlists = jsonObject.getJSONArray("sub_playlists");
                    for(int i = 0; i < sub_playlists.length(); i++){
                        // The child constructor catches its own JSONExceptions, so a bad child
                        // loses only its own later fields. An element that is not an object throws
                        // here instead, and the parent then skips description and files.
                        JSONObject playlistJSON = sub_playlists.getJSONObject(i);
                        Playlist playlist = new Playlist(playlistJSON);
                        realmGet$sub_playlists().add(playlist);
                    }
                }
                if(jsonObject.has("description")){
                    realmSet$description(jsonObject.getString("description"));
                }
                // The JSON key files fills shFiles. Each ShFile reads its fields in separate try
                // blocks and draws its local id from the ShFile counter.
                if(jsonObject.has("files") && !jsonObject.isNull("files")){
                    JSONArray files = jsonObject.getJSONArray("files");
                    for(int i = 0; i < files.length(); i++){
                        JSONObject shFileJSON = files.getJSONObject(i);
                        ShFile shFile = new ShFile(shFileJSON);
                        realmGet$shFiles().add(shFile);
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only printed, and the constructor still returns the partly filled
            // object.
            e.printStackTrace();
        }
    }

    /**
     * The accessors below only return or assign the backing field, and the constructors write
     * every field through the setters.
     */
    @Override
    public String realmGet$description(){
        return description;
    }

    @Override
    public int realmGet$id(){
        return id;
    }

    @Override
    public String realmGet$name(){
        return name;
    }

    @Override
    public int realmGet$order(){
        return order;
    }

    @Override
    public String realmGet$owner(){
        return owner;
    }

    @Override
    public RealmList<ShFile> realmGet$shFiles(){
        return shFiles;
    }

    @Override
    public RealmList<Playlist> realmGet$sub_playlists(){
        return sub_playlists;
    }

    @Override
    public RealmList<RealmString> realmGet$tags(){
        return tags;
    }

    @Override
    public void realmSet$description(String description){
        this.description = description;
    }

    @Override
    public void realmSet$id(int id){
        this.id = id;
    }

    @Override
    public void realmSet$name(String name){
        this.name = name;
    }

    @Override
    public void realmSet$order(int order){
        this.order = order;
    }

    @Override
    public void realmSet$owner(String owner){
        this.owner = owner;
    }

    @Override
    public void realmSet$shFiles(RealmList<ShFile> shFiles){
        this.shFiles = shFiles;
    }

    @Override
    public void realmSet$sub_playlists(RealmList<Playlist> sub_playlists){
        this.sub_playlists = sub_playlists;
    }

    @Override
    public void realmSet$tags(RealmList<RealmString> tags){
        this.tags = tags;
    }
}
