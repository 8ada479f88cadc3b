package com.zaltadex.catalog.client2.deserialize.support;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zaltadex.catalog.client2.dto.content.AlbumDTO;
import com.zaltadex.catalog.client2.dto.content.TrackDTO;

import java.io.IOException;

/**
 * A Gson TypeAdapterFactory for reading an album from a JsonReader into
 * an AlbumDTO object.  Adds the parent album ID, album name, and album cover art
 * URL to all child TrackDTOs.  These fields are removed from the tracks again when
 * converting back to JSon.
 *
 */
public class AlbumTypeAdapterFactory implements TypeAdapterFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    
    @SuppressWarnings("rawtypes")
    Class rawType = type.getRawType();
    // Returning null makes Gson try the next factory for every other type.
    if (rawType != AlbumDTO.class) {
      return null;
    }
    
    // The delegate is the adapter Gson would use without this factory. Fetching it through
    // getDelegateAdapter skips this factory, so the call does not recurse into itself.
    final TypeAdapter<AlbumDTO> delegate = gson.getDelegateAdapter(this, TypeToken.get(AlbumDTO.class));
    return (TypeAdapter<T>) new TypeAdapter<AlbumDTO>() {
      
      @Override
      public AlbumDTO read(JsonReader in) throws IOException {
        JsonElement jsonElement = Streams.parse(in);
        
        AlbumDTO album = delegate.fromJsonTree(jsonElement);
        if (album == null || album.getTracks() == null) { return album; }
        
        // Each track gets the album's ID, name and image URL.
        for (TrackDTO track : album.getTracks()) {
          track.setAlbumID(album.getID());
          track.setAlbumName(album.getAlbumName());
          track.setImageURL(album.getImageURL());
        }
        
        return album;
      }
      
      @Override
      public void write(JsonWriter out, AlbumDTO value) throws IOException {
        JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
        
        // Removes the album fields copied onto each track by read. The tree must hold a "tracks"
        // array, since get("tracks") returns null otherwise.
        for (JsonElement jsonElement : jsonObject.get("tracks").getAsJsonArray()) {
          jsonElement.getAsJsonObject().remove("album_id");
          jsonElement.getAsJsonObject().remove("album_name");
          jsonElement.getAsJsonObject().remove("primary_image");
        }
        
        Streams.write(jsonObject, out);
      }
    };
    
  }

}
