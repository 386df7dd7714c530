package unnamed;

public final class ClassInitGolf {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitGolf.class);
  }
}
