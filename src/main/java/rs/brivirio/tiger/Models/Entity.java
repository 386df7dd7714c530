/*
 * Base class for persisted models; it hands out the app-wide DatabaseTool and builds default
 * names.
 */
package rs.brivirio.tiger.Models;

import java.io.Serializable;
import java.util.UUID;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DatabaseTool;

public class Entity<T> implements Serializable {

	public DatabaseTool getDatabaseTool() {
		return App.getDatabaseTool();
	}

	/**
	 * Example: for a Floor it returns "Floor " plus a random UUID, so each call gives a different
	 * name.
	 */
	public String getDefaultNameTag(T entity) {
		StringBuilder tagBuilder = new StringBuilder(entity.getClass()
				.getSimpleName());
		tagBuilder.append(" ").append(UUID.randomUUID().toString());
		return tagBuilder.toString();
	}
}
