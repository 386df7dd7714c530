package rs.brivirio.tiger.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Building extends Entity<Building> {

	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	@DatabaseField
	private String name;

	private Building() {

	}

	public Building(String name) {
		// A null name becomes the class name plus a random UUID, as for Floor.
		this.name = name == null ? getDefaultNameTag(this) : name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
