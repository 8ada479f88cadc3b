package com.zaltadex.splashscreen.client.dto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaltadex.common.json.gson.EnumSetAdapterFactory;
import com.zaltadex.common.json.gson.LowercaseEnumTypeAdapterFactory;
import com.zaltadex.common.json.gson.RuntimeTypeAdapterFactory;
import com.zaltadex.splashscreen.client.dto.message.ForceUpgradeMessage;
import com.zaltadex.splashscreen.client.dto.message.InformationalMessage;
import com.zaltadex.splashscreen.client.dto.message.Message;
import com.zaltadex.splashscreen.client.dto.message.MessageType;
import com.zaltadex.splashscreen.client.dto.message.ServiceOutageMessage;

/**
 * GsonFactory will produce the proper Gson object
 * which is used to create and pull data out of the json by reflective storage.
 */
public class GsonFactory {
	
	/**
	 * Date format used for serialized dates, including the timezone.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";


	/**
	 * Builds a new Gson on every call, with underscore field names, the zoned date format, and
	 * enum and Message subtype support.
	 */
	public static Gson getGson() {
		//@formatter:off
		GsonBuilder gsonBuilder = new GsonBuilder()
		.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		//@formatter:on
		gsonBuilder.setDateFormat(DATE_FORMAT);
		 
		gsonBuilder.registerTypeAdapterFactory( new LowercaseEnumTypeAdapterFactory( true ) );
		gsonBuilder.registerTypeAdapterFactory( new EnumSetAdapterFactory() );
        
        //Add subtype properties here.
        RuntimeTypeAdapterFactory<Message> assetContentAdapter = RuntimeTypeAdapterFactory.of(Message.class, "message_type");
        // Each Message subclass needs a line here before it can be read by its message_type label.
        registerSubtype(assetContentAdapter, ForceUpgradeMessage.class, MessageType.FORCE_UPGRADE);
        registerSubtype(assetContentAdapter, ServiceOutageMessage.class, MessageType.SERVICE_OUTAGE);
        registerSubtype(assetContentAdapter, InformationalMessage.class, MessageType.INFORMATIONAL);
                 
        // Registered only after all subtypes are added, so the factory holds the full mapping.
        gsonBuilder.registerTypeAdapterFactory(assetContentAdapter);
                
		return gsonBuilder.create();
	}
	
    private static void registerSubtype(RuntimeTypeAdapterFactory<Message> contentAdapter, 
    		Class<? extends Message> type, MessageType messageType) {
        // The label is the lowercased enum name, for example FORCE_UPGRADE becomes
        // "force_upgrade".
        contentAdapter.registerSubtype(type, messageType.name().toLowerCase());
    }

	/**
	 * Obtain a Gson without the enum and message subtype mappings of {@link #getGson()}.
	 * 
	 * @return a Gson using lowercase-with-underscores field naming and the date format
	 */
	public static Gson getRBTGson() {
		//@formatter:off
		GsonBuilder gsonBuilder = new GsonBuilder()
		.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		//@formatter:on
		gsonBuilder.setDateFormat(DATE_FORMAT);       
                
		return gsonBuilder.create();
	}

}
