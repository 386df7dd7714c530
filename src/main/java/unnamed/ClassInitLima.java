package unnamed;

public final class ClassInitLima {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitLima.class);
  }
}
