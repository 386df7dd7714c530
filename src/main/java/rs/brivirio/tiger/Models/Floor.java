/*
 * ORMLite-mapped floor with a generated integer id, a name, a foreign reference to its Building
 * and a lazily loaded collection of its Rooms. The public constructors take either a Building
 * object or a building id that is looked up through the DatabaseTool. A null name becomes a
 * default tag.
 */
package rs.brivirio.tiger.Models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.Checks;

@DatabaseTable
public class Floor extends Entity<Floor> {

	/**
	 * ORMLite generates the id on insert, but allowGeneratedIdInsert lets an object that already
	 * has a non-zero id be inserted with that id.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	@DatabaseField
	private String name;
	/**
	 * Only the building's id is stored in this row; a Floor read from the database holds a
	 * Building with just that id unless it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private Building building;
	/**
	 * Not eager, so ORMLite queries the rooms when the collection is iterated, not when the floor
	 * is loaded.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<Room> rooms;

	private Floor() {

	}

	private Floor(String name) {
		// Example: a null name becomes "Floor " followed by a random UUID.
		this.name = name == null ? getDefaultNameTag(this) : name;
	}

	public Floor(String name, Building building) {
		this(name);
		this.building = building;
	}

	public Floor(String name, Integer building) {
		this(name);
		if (building == null) {
			// If Checks.fail returns, throw null raises a NullPointerException, so no Floor is
			// built from a null building id.
			Checks.fail("Building id not defined");
			throw null;
		}
		this.building = getDatabaseTool().getById(Building.class, building);
	}

	public Building getBuilding() {
		return building;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ForeignCollection<Room> getRooms() {
		return rooms;
	}

	public void setBuilding(Building building) {
		this.building = building;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRooms(ForeignCollection<Room> rooms) {
		this.rooms = rooms;
	}
}
