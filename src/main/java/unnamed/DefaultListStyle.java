package unnamed;

final class DefaultListStyle extends Record
{
}
