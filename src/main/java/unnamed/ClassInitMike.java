package unnamed;

public final class ClassInitMike {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitMike.class);
  }
}
