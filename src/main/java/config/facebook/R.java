package config.facebook;

public final class R {

  private R() {}
}
