package unnamed;

/** Receives the successful results of SPC exchanges (NetworkResult.visit). */
public class ResultVisitor {
}
