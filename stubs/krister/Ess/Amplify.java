// Stand-in for Ess's Amplify: the sketch makes one and never applies it, so it has only its constructor.
package krister.Ess;

public class Amplify {
    public Amplify(float amount) {}
}
