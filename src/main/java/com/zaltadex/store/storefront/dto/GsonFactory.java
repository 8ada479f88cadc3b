/*
 * Builds Gson instances for the storefront DTOs. getGson assembles a fully configured builder with
 * naming, date format, enum and set adapters, subscription handling and polymorphic mappings for
 * assets, restrictions and capabilities. getRBTGson keeps only the naming and date format. Each
 * call creates a new Gson, so nothing is shared between callers.
 */
package com.zaltadex.store.storefront.dto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltadex.common.json.gson.EnumSetAdapterFactory;
import com.zaltadex.common.json.gson.LowercaseEnumTypeAdapterFactory;
import com.zaltadex.common.json.gson.RuntimeTypeAdapterFactory;
import com.zaltadex.store.storefront.dto.capabilities.Capability;
import com.zaltadex.store.storefront.dto.capabilities.ContentModeCapability;
import com.zaltadex.store.storefront.dto.rbt.Asset;
import com.zaltadex.store.storefront.dto.rbt.Shuffle;
import com.zaltadex.store.storefront.dto.rbt.Song;
import com.zaltadex.store.storefront.dto.rbt.SystemTone;
import com.zaltadex.store.storefront.dto.user.ContentItemRestriction;
import com.zaltadex.store.storefront.dto.user.ContentTypeRestriction;
import com.zaltadex.store.storefront.dto.user.Restriction;

public class GsonFactory {

    /**
     * Pattern handed to setDateFormat for both instances; Z expects a numeric zone offset such as
     * +0100.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * Returns an instance of {@link Gson} which is correctly configured for deserialising JSON.
     * @return An instance of {@link Gson} which is correctly configured for deserialising JSON.
     */
    public static Gson getGson() {
        // Java field names map to lower case with underscores in JSON, so a field contentItem
        // reads and writes as content_item.
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        
        gsonBuilder.setDateFormat(DATE_FORMAT);
        gsonBuilder.registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory(true));
        gsonBuilder.registerTypeAdapterFactory(new EnumSetAdapterFactory());
        gsonBuilder.registerTypeAdapterFactory(new SubscriptionAdapterFactory());
        
        RuntimeTypeAdapterFactory<Asset> assetContentAdapter = RuntimeTypeAdapterFactory.of(Asset.class);
        // Asset subtypes are labelled by their AssetType constant names, so a Song maps to the
        // label SONG.
        registerSubtype(assetContentAdapter, Song.class, Asset.AssetType.SONG);
        registerSubtype(assetContentAdapter, SystemTone.class, Asset.AssetType.SYSTEMTONE);
        registerSubtype(assetContentAdapter, Shuffle.class, Asset.AssetType.SHUFFLELIST);
        // Song is registered as the default subtype alongside the labelled ones.
        assetContentAdapter.registerDefaultSubtype(Song.class);
        gsonBuilder.registerTypeAdapterFactory(assetContentAdapter);
        
        RuntimeTypeAdapterFactory<Restriction> restrictionContentAdapter = RuntimeTypeAdapterFactory.of(Restriction.class);
        // Restriction subtypes use lower-case labels given directly rather than enum names.
        restrictionContentAdapter.registerSubtype(ContentTypeRestriction.class, "item_type");
        restrictionContentAdapter.registerSubtype(ContentItemRestriction.class, "content_item");
        gsonBuilder.registerTypeAdapterFactory(restrictionContentAdapter);
        
        RuntimeTypeAdapterFactory<Capability> capabilityContentAdapter = RuntimeTypeAdapterFactory.of(Capability.class);
        // Only ContentModeCapability is registered under Capability, with the label content.
        capabilityContentAdapter.registerSubtype(ContentModeCapability.class, "content");
        gsonBuilder.registerTypeAdapterFactory(capabilityContentAdapter);
        
        return gsonBuilder.create();
    }

    /**
     * Keeps the asset label tied to the enum constant name, so renaming a constant changes the
     * label expected in JSON.
     */
    private static void registerSubtype(RuntimeTypeAdapterFactory<Asset> contentAdapter, Class<? extends Asset> type, final Asset.AssetType assetType) {
        contentAdapter.registerSubtype(type, assetType.name());
    }

    /**
     * Returns an instance of {@link Gson} which is configured for deserialising RBT JSON,
     * without the enum and runtime type adapters.
     * @return An instance of {@link Gson} which is correctly configured for deserialising JSON.
     */
    public static Gson getRBTGson() {
        // Same naming and date settings as getGson, with no type adapter factories registered.
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        
        gsonBuilder.setDateFormat(DATE_FORMAT);
        
        return gsonBuilder.create();
        
    }
}
