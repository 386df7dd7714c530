package unnamed;

public final class ClassInitIndia {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitIndia.class);
  }
}
