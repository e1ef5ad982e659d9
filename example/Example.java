import CyriVel.RelationSpec;

/** Parses a relation spec with the library and prints what it found. */
public class Example {
    public static void main(String[] args) throws Exception {
        for (RelationSpec spec : RelationSpec.parse("*@Orders(Order.Id)|Items(Item.OrderId)")) {
            System.out.println(spec + " -> class " + spec.targetClass + ", member " + spec.targetMember
                + (spec.cardinality == 0 ? ", many" : ", one") + (spec.isReference ? ", reference" : ""));
        }
    }
}
