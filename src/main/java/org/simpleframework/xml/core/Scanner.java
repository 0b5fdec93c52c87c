/*
 * Describes how one class maps to XML by collecting labels from its annotated fields and methods
 * into an attribute map, an element map, and single text and version labels, then checking them
 * against its constructors and any Order annotation. The constructor runs every step at once in a
 * fixed order: root name, order placeholders, default access, fields, methods, validation.
 * Validation runs last because it needs every label, and the creator's parameters, to already be
 * collected. Callback functions, the creator and strictness come straight from the ClassScanner,
 * and each caller of getAttributes or getElements receives a clone bound to its own Context.
 */
package org.simpleframework.xml.core;

import java.lang.annotation.Annotation;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.Version;

class Scanner {

   /**
    * Holds the single label from a Version annotation; a second one makes version() throw.
    */
   private Label version;
   private LabelMap attributes;
   private LabelMap elements;
   /**
    * Supplies the Root, Order and Default annotations, the creator and the callback functions that
    * this class reads or delegates to.
    */
   private ClassScanner scanner;
   private Comparer comparer;
   /**
    * Set only by validateText; true when the class has no elements, attributes, text or Root
    * annotation.
    */
   private boolean primitive;
   /**
    * Left null and false unless a Default annotation is present; both are passed to the field and
    * method scanners.
    */
   private DefaultType access;
   private boolean required;
   private Class type;
   private String name;
   private Label text;

   public Scanner(Class type) throws Exception {
      this.scanner = new ClassScanner(type);
      this.attributes = new LabelMap(this);
      this.elements = new LabelMap(this);
      this.comparer = new Comparer();
      this.type = type;
      this.scan(type);
   }

   public Class getType() {
      return type;
   }

   public Creator getCreator() {
      return scanner.getCreator();
   }

   public Decorator getDecorator() {
      return scanner.getDecorator();
   }

   public Caller getCaller(Context source) {
      return new Caller(this, source);
   }

   public LabelMap getAttributes(Context source) throws Exception {
      return attributes.clone(source);
   }

   public LabelMap getElements(Context source) throws Exception {
      return elements.clone(source);
   }

   /**
    * Reads the Version annotation back from the contact of the version label, so it is null when
    * no such label was found.
    */
   public Version getRevision() {
      return version != null ? version.getContact().getAnnotation(Version.class) : null;
   }

   public Label getVersion() {
      return version;
   }

   public Label getText() {
      return text;
   }

   public String getName() {
      return name;
   }

   public Function getCommit() {
      return scanner.getCommit();
   }

   public Function getValidate() {
      return scanner.getValidate();
   }

   public Function getPersist(){
      return scanner.getPersist();
   }

   public Function getComplete() {
      return scanner.getComplete();
   }

   public Function getReplace() {
      return scanner.getReplace();
   }

   public Function getResolve() {
      return scanner.getResolve();
   }

   public boolean isPrimitive() {
      return primitive;
   }

   /**
    * True only when nothing was collected and there is no Root annotation; any one element,
    * attribute or text label makes it false.
    */
   private boolean isEmpty() {
      Root root = scanner.getRoot();

      if(!elements.isEmpty()) {
         return false;
      }
      if(!attributes.isEmpty()) {
         return false;
      }
      if(text != null) {
         return false;
      }
      return root == null;
   }

   public boolean isStrict() {
      return scanner.isStrict();
   }

   private void scan(Class type) throws Exception {
      root(type);
      order(type);
      access(type);
      field(type);
      method(type);
      validate(type);
   }

   private void validate(Class type) throws Exception {
      Creator creator = scanner.getCreator();
      Order order = scanner.getOrder();

      validateElements(type, order);
      validateAttributes(type, order);
      validateParameters(creator);
      validateText(type);
   }

   /**
    * Text may appear alongside attributes but not alongside elements; when there is no text label,
    * primitive is derived instead.
    */
   private void validateText(Class type) throws Exception {
      if(text != null) {
         if(!elements.isEmpty()) {
            throw new TextException("Elements used with %s in %s", text, type);
         }
      } else {
         primitive = isEmpty();
      }
   }

   /**
    * Order names were first stored as null placeholders, so a name that no real label ever
    * replaced still reads back as null here and is reported as missing.
    */
   private void validateElements(Class type, Order order) throws Exception {
      for(Builder builder : scanner.getCreator().getBuilders()){
         validateConstructor(builder, elements);
      }
      if(order != null) {
         for(String value : order.elements()) {
            Label label = elements.get(value);

            if(label == null) {
               throw new ElementException("Ordered element '%s' missing for %s", value, type);
            }
         }
      }
   }

   private void validateAttributes(Class type, Order order) throws Exception {
      for(Builder builder : scanner.getCreator().getBuilders()){
         validateConstructor(builder, elements);
      }
      if(order != null) {
         for(String value : order.attributes()) {
            Label label = attributes.get(value);

            if(label == null) {
               throw new AttributeException("Ordered attribute '%s' missing for %s", value, type);
            }
         }
      }
   }

   /**
    * Each read-only contact has no setter, so its value can only be supplied through a
    * constructor; the builder must therefore have a parameter with the label's name. Null
    * placeholder entries are skipped.
    */
   private void validateConstructor(Builder builder, LabelMap map) throws Exception {
      for(Label label : map){
         if(label != null) {
            Contact contact = label.getContact();
            String name = label.getName();
            boolean readOnly = contact.isReadOnly();

            if(readOnly) {
               Parameter parameter = builder.getParameter(name);

               if(parameter == null) {
                  throw new ConstructorException("No match found for %s in %s", contact, type);
               }
            }
         }
      }
   }

   /**
    * A parameter is matched first by element name; an empty name is then taken to mean the text
    * label, replacing any element result; attributes are tried last. For example, a parameter
    * named "" matches the text label, and one matching nothing at all throws.
    */
   private void validateParameters(Creator creator) throws Exception {
      for(Parameter parameter : creator.getParameters()) {
         String name = parameter.getName();
         Label label = elements.get(name);

         if(isEmpty(name)) {
            label = text;
         }
         if(label == null) {
            label = attributes.get(name);
         }
         if(label == null) {
            throw new ConstructorException("Parameter '%s' does not have a match in %s", name, type);
         }
      }
   }

   /**
    * With Root(name = "") the name is derived from the simple class name by Reflector.getName;
    * without a Root annotation the name stays null.
    */
   private void root(Class<?> type) {
      String base = type.getSimpleName();
      Root root = scanner.getRoot();

      if(root != null) {
         String value = root.name();

         if(isEmpty(value)) {
            value = Reflector.getName(base);
         }
         this.name = value.intern();
      }
   }

   /**
    * Null placeholders reserve the ordered names; because process() only tests map.get(name) for
    * null, a real label with the same name later replaces its placeholder rather than being
    * treated as a duplicate.
    */
   private void order(Class<?> type) {
      Order order = scanner.getOrder();

      if(order != null) {
         for(String value : order.elements()) {
            elements.put(value, null);
         }
         for(String value : order.attributes()) {
            attributes.put(value, null);
         }
      }
   }

   private void access(Class<?> type) {
      Default value = scanner.getDefault();

      if(value != null) {
         required = value.required();
         access = value.value();
      }
   }

   private boolean isEmpty(String value) {
      return value.length() == 0;
   }

   public void field(Class type) throws Exception {
      FieldScanner scanner = new FieldScanner(type, access, required);

      for(Contact contact : scanner) {
         Annotation label = contact.getAnnotation();
         scan(contact, label);
      }
   }

   public void method(Class type) throws Exception {
      MethodScanner scanner = new MethodScanner(type, access, required);

      for(Contact contact : scanner) {
         Annotation label = contact.getAnnotation();
         scan(contact, label);
      }
   }

   /**
    * The four element annotation kinds share the element map, while Attribute goes to the
    * attribute map, so one name may be used once as an attribute and once as an element.
    */
   private void scan(Contact contact, Annotation label) throws Exception {
      if(label instanceof Attribute){
         process(contact, label, attributes);
      }
      if(label instanceof ElementList) {
         process(contact, label, elements);
      }
      if(label instanceof ElementArray) {
         process(contact, label, elements);
      }
      if(label instanceof ElementMap) {
         process(contact, label, elements);
      }
      if(label instanceof Element) {
         process(contact, label, elements);
      }
      if(label instanceof Version) {
         version(contact, label);
      }
      if(label instanceof Text) {
         text(contact, label);
      }
   }

   /**
    * The label is built before the duplicate check, so any error from LabelFactory surfaces ahead
    * of the multiple-text error.
    */
   private void text(Contact contact, Annotation label) throws Exception {
      Label value = LabelFactory.getInstance(contact, label);

      if(text != null) {
         throw new TextException("Multiple text annotations in %s", label);
      }
      text = value;
   }

   private void version(Contact contact, Annotation label) throws Exception {
      Label value = LabelFactory.getInstance(contact, label);

      if(version != null) {
         throw new AttributeException("Multiple version annotations in %s", label);
      }
      version = value;
   }

   /**
    * A name already holding a real label throws; after the label is stored, it is checked against
    * any constructor parameter of the same name.
    */
   private void process(Contact contact, Annotation label, LabelMap map) throws Exception {
      Label value = LabelFactory.getInstance(contact, label);
      String name = value.getName();
      Label other = map.get(name);

      if(other != null) {
         throw new PersistenceException("Annotation of name '%s' declared twice", name);
      }
      map.put(name, value);
      validate(value, name);
   }

   private void validate(Label label, String name) throws Exception {
      Parameter parameter = scanner.getCreator().getParameter(name);

      if(parameter != null) {
         validate(label, parameter);
      }
   }

   /**
    * Both the annotations, compared by the Comparer, and the declared types must agree. Types are
    * compared by identity, so an int field against an Integer parameter fails.
    */
   private void validate(Label label, Parameter parameter) throws Exception {
      Contact contact = label.getContact();
      Annotation label1 = contact.getAnnotation();
      Annotation label2 = parameter.getAnnotation();
      String name = label.getName();

      if(!comparer.equals(label1, label2)) {
         throw new ConstructorException("Annotation does not match for '%s' in %s", name, type);
      }
      if(contact.getType() != parameter.getType()) {
         throw new ConstructorException("Parameter does not match field for '%s' in %s", name, type);
      }
   }
}
