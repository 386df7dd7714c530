package unnamed;

public final class ClassInitDelta {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitDelta.class);
  }
}
