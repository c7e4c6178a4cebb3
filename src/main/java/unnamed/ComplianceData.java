/*
 * Immutable value holding a privacy context and a product id origin, with value equality, hashing
 * and a builder. Equality and hashing treat a null field as a value of its own, so two instances
 * with both fields null are equal.
 */
package unnamed;

public final class ComplianceData extends ComplianceDataBase {

  public final PrivacyContext privacyContext;

  public final ProductIdOrigin productIdOrigin;

  public ComplianceData(
      PrivacyContext privacyContext,
      ProductIdOrigin productIdOrigin) {
    this.privacyContext = privacyContext;
    this.productIdOrigin = productIdOrigin;
  }

  @Override
  public PrivacyContext getPrivacyContext() {
    return privacyContext;
  }

  @Override
  public ProductIdOrigin getProductIdOrigin() {
    return productIdOrigin;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ComplianceDataBase and compares through its getters, so an instance of another
    // subclass holding equal values is equal to this one.
    if (o instanceof ComplianceDataBase) {
      ComplianceDataBase that = (ComplianceDataBase) o;
      return (this.privacyContext == null ? that.getPrivacyContext() == null : this.privacyContext.equals(that.getPrivacyContext()))
           && (this.productIdOrigin == null ? that.getProductIdOrigin() == null : this.productIdOrigin.equals(that.getProductIdOrigin()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in with a multiply and an xor, and the int arithmetic wraps. With both
    // fields null: 1 becomes 1000003, then 1000003 * 1000003 wraps to -721379959.
    int h =    1;
    h *= 1000003;
    h ^= this.privacyContext == null ? 0 : this.privacyContext.hashCode();
    h *= 1000003;
    h ^= this.productIdOrigin == null ? 0 : this.productIdOrigin.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ComplianceData{"
         + "privacyContext=" + privacyContext
         + ", productIdOrigin=" + productIdOrigin
         + "}";
  }

  public static final class ComplianceDataBuilder
      extends ComplianceDataBuilderBase {
    public PrivacyContext privacyContext;
    public ProductIdOrigin productIdOrigin;
    @Override
    public ComplianceDataBuilderBase setPrivacyContext(PrivacyContext privacyContext) {
      this.privacyContext = privacyContext;
      return this;
    }
    @Override
    public ComplianceDataBuilderBase setProductIdOrigin(ProductIdOrigin productIdOrigin) {
      this.productIdOrigin = productIdOrigin;
      return this;
    }
    @Override
    public ComplianceDataBase build() {
      // Fields never set on the builder stay null in the built value, and no check rejects them.
      return new ComplianceData(
         privacyContext,
         productIdOrigin);
    }
  }

}
