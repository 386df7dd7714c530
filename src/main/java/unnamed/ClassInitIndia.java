package unnamed;

public final class ClassInitIndia {
  static {
    // Registers this class through k60.d when the class is first initialized.
    k60.d(ClassInitIndia.class);
  }
}
