/*
 * Checks polymorphic Gson reading and writing of Shape through RuntimeTypeAdapterFactory. A "type"
 * label in the JSON object picks the registered subtype. An optional default subtype covers a
 * missing or unknown label. Without a default, an unknown label fails with JsonParseException.
 * Writing emits the label of the value's runtime class ahead of its other fields.
 */
package com.zaltadex.common.json.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

public class RuntimeTypeAdapterFactoryTest {

	static abstract class Shape {
		/**
		 * The label field is also a plain field of the class, so the tests can see whether it
		 * survives reading.
		 */
		String type;
		int size;
	}

	static class Circle extends Shape {
	}

	static class Square extends Shape {
	}

	private static Gson gson(final boolean withDefault) {
		final RuntimeTypeAdapterFactory<Shape> shapes = RuntimeTypeAdapterFactory.of(Shape.class)
				.registerSubtype(Circle.class, "circle")
				.registerSubtype(Square.class, "square");
		if (withDefault) {
			// Registered only when asked, so the same labels are checked both with and without a
			// fallback.
			shapes.registerDefaultSubtype(Circle.class);
		}
		return new GsonBuilder().registerTypeAdapterFactory(shapes).create();
	}

	@Test
	public void theTypeLabelPicksTheSubtypeAndStaysReadable() {
		// The label comes after "size", so the subtype is chosen with the label in any position.
		// The type field still holds "square" after reading.
		final Shape shape = gson(false).fromJson("{\"size\":3,\"type\":\"square\"}", Shape.class);

		assertTrue(shape instanceof Square);
		assertEquals(3, shape.size);
		assertEquals("square", shape.type);
	}

	@Test
	public void aMissingOrUnknownLabelFallsBackToTheDefaultSubtype() {
		assertTrue(gson(true).fromJson("{\"size\":1}", Shape.class) instanceof Circle);
		assertTrue(gson(true).fromJson("{\"type\":\"hexagon\"}", Shape.class) instanceof Circle);
	}

	@Test(expected = JsonParseException.class)
	public void anUnknownLabelWithoutDefaultFails() {
		gson(false).fromJson("{\"type\":\"hexagon\"}", Shape.class);
	}

	@Test
	public void writingPutsTheLabelOfTheValuesClassFirst() {
		final Square square = new Square();
		// The stale label is overwritten on writing by the label registered for Square, and it
		// comes first.
		square.type = "stale";
		square.size = 2;

		// The declared type is Shape.class, so the factory registered for Shape handles the write.
		assertEquals("{\"type\":\"square\",\"size\":2}", gson(false).toJson(square, Shape.class));
	}
}
