/*
 * Part of the storefront stub, which stands in for the storefront (sign-in and billing service, see
 * StorefrontServer): its JSON, read and written through the project's own storefront DTOs and
 * GsonFactory so that the wire names are the app's. Many DTOs carry only the getters the app calls, so
 * their other fields are set and read here by name.
 */
package stubs.storefront;

import com.google.gson.Gson;
import com.zaltadex.store.storefront.dto.ErrorCode;
import com.zaltadex.store.storefront.dto.ErrorResponse;
import com.zaltadex.store.storefront.dto.GsonFactory;
import com.zaltadex.store.storefront.dto.Money;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;

final class StorefrontJson {

	/** Answers and the bodies of the StorefrontRequest family (GsonFactory.getGson). */
	static final Gson GSON = GsonFactory.getGson();
	/** Bodies the BaseClient family posts (GsonFactory.getRBTGson). */
	static final Gson RBT_GSON = GsonFactory.getRBTGson();

	private StorefrontJson() {
	}

	/** A new DTO with the named fields set, e.g. {@code dto(Money.class, "amount", x, "currency", "USD")}. */
	static <T> T dto(final Class<T> type, final Object... namesAndValues) {
		try {
			final java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			final T dto = constructor.newInstance();
			for (int i = 0; i < namesAndValues.length; i += 2) {
				field(type, (String) namesAndValues[i]).set(dto, namesAndValues[i + 1]);
			}
			return dto;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type.getName(), e);
		}
	}

	/** A field of a DTO the app has no getter for. */
	static Object get(final Object dto, final String name) {
		if (dto == null) {
			return null;
		}
		try {
			return field(dto.getClass(), name).get(dto);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(name, e);
		}
	}

	private static Field field(final Class<?> type, final String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				final Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException(type.getName() + " has no field " + name);
	}

	static Money money(final BigDecimal amount, final String currency) {
		return dto(Money.class, "amount", amount, "currency", currency);
	}

	static String toJson(final Object value, final Type type) {
		return GSON.toJson(value, type);
	}

	/** An ErrorResponse as the app's clients read it from a 4xx answer. */
	static String error(final ErrorCode code, final String subCode, final String summary, final String description) {
		return toJson(dto(ErrorResponse.class, "code", code, "subCode", subCode, "summary", summary, "description", description),
				ErrorResponse.class);
	}
}
