package config.appsflyer;

public final class R {

  private R() {}
}
