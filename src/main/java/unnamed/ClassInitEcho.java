package unnamed;

public final class ClassInitEcho {
  static {
    // Registers this class through ClassInitRegistrar.register when the class is first initialized.
    ClassInitRegistrar.register(ClassInitEcho.class);
  }
}
