package unnamed;

public final class ClassInitFoxtrot {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitFoxtrot.class);
  }
}
