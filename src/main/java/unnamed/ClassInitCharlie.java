package unnamed;

public final class ClassInitCharlie {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitCharlie.class);
  }
}
