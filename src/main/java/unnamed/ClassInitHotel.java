package unnamed;

public final class ClassInitHotel {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitHotel.class);
  }
}
