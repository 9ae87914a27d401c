package unity.modules.privacy;

public final class R {

  private R() {}
}
