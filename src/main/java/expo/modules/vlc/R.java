package expo.modules.vlc;

public final class R {
  private R() {
  }
}
