/*
 * Lists the diagnostics that doxi's message manager can report. Each enum constant has an @Error
 * or @Warning annotation giving its numeric identifier, and an @Description text. Errors use the
 * 1000s and warnings the 2000s. Within each range, the lowest numbers (1000–1008 and 2000–2002)
 * cover general tag parsing and classification. The x100 blocks cover checks on particular tags,
 * and on whether the declared documentation agrees with what was detected in the code. Manager is
 * parameterised on this enum.
 */
package com.sencha.doxi.message;

import com.sencha.core.diagnostic.Description;
import com.sencha.core.diagnostic.Error;
import com.sencha.core.diagnostic.Warning;

/**
 * The Message enum contains definitions for all warnings and errors that
 * doxi can detect and emit. Each member has the following associated
 * attributes:
 *
 * <ol>
 * <li>identifier - the unique number assigned to this entry</li>
 * <li>value - the enum member name</li>
 * <li>description - a short description in English used for documentation</li>
 * </ol>
 */
public enum Message {
    /**
     * Errors 1000–1008 concern the shape of a single tag: whether it is allowed where it appears,
     * whether it classified the comment, and whether its name, type and text components are
     * present or forbidden.
     */
    @Error(value = 1000)
    @Description(value = "Tag is not valid in this context")
    TagInvalidInContext,
    @Error(value = 1001)
    @Description(value = "Tag failed to classify comment")
    TagFailedToClassifyComment,
    @Error(value = 1002)
    @Description(value = "Comment has multiple classifier tags")
    MultipleClassifiers,
    @Error(value = 1003)
    @Description(value = "Tag does not accept a name component")
    TagDoesNotAcceptName,
    @Error(value = 1004)
    @Description(value = "Tag does not accept a type component")
    TagDoesNotAcceptType,
    @Error(value = 1005)
    @Description(value = "Tag does not accept a text component")
    TagDoesNotAcceptText,
    @Error(value = 1006)
    @Description(value = "Tag is missing a required name component")
    TagMissingRequiredName,
    @Error(value = 1007)
    @Description(value = "Tag is missing a required type component")
    TagMissingRequiredType,
    @Error(value = 1008)
    @Description(value = "Tag is missing a required text component")
    TagMissingRequiredText,
    /**
     * Errors from 1100 onward check specific class-level tags, such as a missing class name or the
     * tag appearing on something other than a class, and also references to classes that could not
     * be found.
     */
    @Error(value = 1100)
    @Description(value = "The @extends tag requires a class name")
    ExtendsMissingClassName,
    @Error(value = 1101)
    @Description(value = "The @extends tag is only valid for classes")
    ExtendsOnlyValidForClasses,
    @Error(value = 1102)
    @Description(value = "The @alias tag requires a class name")
    AliasMissingClassName,
    @Error(value = 1103)
    @Description(value = "The @alias tag is only valid for classes")
    AliasOnlyValidForClasses,
    @Error(value = 1104)
    @Description(value = "The @alternateClassName tag requires a class name")
    AlternateClassNameMissingClassName,
    @Error(value = 1105)
    @Description(value = "The @alternateClassName tag is only valid for classes")
    AlternateClassNameOnlyValidForClasses,
    @Error(value = 1106)
    @Description(value = "The @requires tag is only valid for classes")
    RequiresOnlyValidForClasses,
    @Error(value = 1107)
    @Description(value = "The @uses tag is only valid for classes")
    UsesOnlyValidForClasses,
    @Error(value = 1108)
    @Description(value = "The @mixins tag is only valid for classes")
    MixinsOnlyValidForClasses,
    /**
     * 1109 and 1110 report that the class named by the tag could not be found, rather than a
     * problem with the tag's syntax.
     */
    @Error(value = 1109)
    @Description(value = "Class used by @extend tag not found")
    ClassNotFoundForExtend,
    @Error(value = 1110)
    @Description(value = "Class used by @mixin tag not found")
    ClassNotFoundForMixin,
    /**
     * InvalidMessageIdentifier is the last error, at 1111. A new error must take a number not yet
     * used in its block, since the enum's own documentation calls each identifier unique.
     */
    @Error(value = 1111)
    @Description(value = "Invalid message identifier")
    InvalidMessageIdentifier,
    /**
     * Warnings 2000–2002 are general parsing problems. As its description says, NoRootTag means
     * the comment is ignored.
     */
    @Warning(value = 2000)
    @Description(value = "Unknown tag detected")
    UnknownTag,
    @Warning(value = 2001)
    @Description(value = "Syntax error parsing tag")
    BadTagSyntax,
    @Warning(value = 2002)
    @Description(value = "No recognized root tag (ignoring comment)")
    NoRootTag,
    @Warning(value = 2100)
    @Description(value = "Multiple access specifiers (use one @public, @protected or @private)")
    MultipleAccessSpecifiers,
    /**
     * 2101–2106 come in pairs for the deprecated, experimental and removed tags: one warning when
     * the tag has no explanatory message, and one when it has no version.
     */
    @Warning(value = 2101)
    @Description(value = "Deprecated tags should include a message directing users to a suitable replacement")
    DeprecatedMissingMessage,
    @Warning(value = 2102)
    @Description(value = "Deprecated tags should include the version in which the member was deprecated")
    DeprecatedMissingVersion,
    @Warning(value = 2103)
    @Description(value = "Experimental tags should include a message explaining the existence of the class or member")
    ExperimentalMissingMessage,
    @Warning(value = 2104)
    @Description(value = "Experimental tags should include the version in which the member was introduced")
    ExperimentalMissingVersion,
    @Warning(value = 2105)
    @Description(value = "Removed tags should include a message directing users to a suitable replacement")
    RemovedMissingMessage,
    @Warning(value = 2106)
    @Description(value = "Removed tags should include the version in which the member was deprecated")
    RemovedMissingVersion,
    /**
     * 2107–2119 compare what a comment declares with what was detected in the code, mostly in
     * pairs: one warning for a detected item left undocumented, and one for a declared item with
     * no detected match.
     */
    @Warning(value = 2107)
    @Description(value = "Class name does not match detected name")
    DeclaredClassNameMismatch,
    @Warning(value = 2108)
    @Description(value = "Detected base class was omitted from declared @extend")
    DetectedBaseNotDocumented,
    @Warning(value = 2109)
    @Description(value = "Base class declared by @extend does not match detected bases")
    DeclaredBaseHasNoMatch,
    @Warning(value = 2110)
    @Description(value = "Detected alias was omitted from declared aliases")
    DetectedAliasNotDocumented,
    @Warning(value = 2111)
    @Description(value = "Declared alias does not match any detected aliases")
    DeclaredAliasHasNoMatch,
    @Warning(value = 2112)
    @Description(value = "Detected alternateClassName was not declared")
    DetectedAlternateNameNotDocumented,
    @Warning(value = 2113)
    @Description(value = "Declared alternateClassName does not match any detected names")
    DeclaredAlternateNameHasNoMatch,
    @Warning(value = 2114)
    @Description(value = "Detected mixin was not declared")
    DetectedMixinNotDocumented,
    @Warning(value = 2115)
    @Description(value = "Declared mixin does not match any detected names")
    DeclaredMixinHasNoMatch,
    @Warning(value = 2116)
    @Description(value = "Detected requirement was omitted from declared requires")
    DetectedRequiresNotDocumented,
    @Warning(value = 2117)
    @Description(value = "Declared requirement does not match any detected requires")
    DeclaredRequiresHasNoMatch,
    @Warning(value = 2118)
    @Description(value = "Detected uses was omitted from declared uses")
    DetectedUsesNotDocumented,
    @Warning(value = 2119)
    @Description(value = "Declared uses does not match any detected uses")
    DeclaredUsesHasNoMatch,
    /**
     * 2120 and 2121 compare a single flag rather than a list, so each has one mismatch warning
     * instead of a pair.
     */
    @Warning(value = 2120)
    @Description(value = "Declared abstract status does not match detected value")
    DeclaredAbstractStateMismatch,
    @Warning(value = 2121)
    @Description(value = "Declared singleton status does not match detected value")
    DeclaredSingletonStateMismatch,
    /**
     * 2122–2125 check documented parameters against the method declaration: a duplicated name, a
     * mismatched name, an undocumented parameter, and a documented parameter that is not in the
     * declaration.
     */
    @Warning(value = 2122)
    @Description(value = "Parameter name is a duplicate of a previous parameter")
    ParameterNameDuplicated,
    @Warning(value = 2123)
    @Description(value = "Parameter name does not match detected name")
    ParameterNameMismatch,
    @Warning(value = 2124)
    @Description(value = "Parameter is not documented")
    ParameterNotDocumented,
    @Warning(value = 2125)
    @Description(value = "Parameter not in method declaration")
    ParameterNotDetected,
    @Warning(value = 2126)
    @Description(value = "Property names must all share root property name")
    PropertyNotNestedProperly,
    @Warning(value = 2127)
    @Description(value = "Multiple top-level @return tags are not allowed")
    ReturnTagDuplicated,
    @Warning(value = 2128)
    @Description(value = "Return directive contains duplicate member names")
    ReturnMemberDuplicated,
    @Warning(value = 2129)
    @Description(value = "The @member directive requires either a \"name\" or a \"{type}\" (not both)")
    MemberMustSpecifyTypeOrName,
    @Warning(value = 2130)
    @Description(value = "The @property and @type tags cannot have different types")
    TypeTagConflictsWithPropertyTag,
    @Warning(value = 2131)
    @Description(value = "Variable name does not match detected name")
    VarNameMismatch,
    /**
     * 2132–2136 describe failures to resolve links: an unknown target, an ambiguous member, an
     * unknown qualifier, bad syntax, or an empty target.
     */
    @Warning(value = 2132)
    @Description(value = "Link does not match a defined name")
    LinkToMissingTarget,
    @Warning(value = 2133)
    @Description(value = "Link member name is ambiguous")
    ReferenceIsAmbiguous,
    @Warning(value = 2134)
    @Description(value = "Link qualifier is unknown")
    ReferenceQualifierUnknown,
    @Warning(value = 2135)
    @Description(value = "Link is not syntactically valid")
    LinkSyntaxError,
    @Warning(value = 2136)
    @Description(value = "Link does not contain a target")
    LinkHasNoTarget,
    /**
     * DuplicateAlias, and DuplicateAlternateClassName at 2143, report repeats within the declared
     * names themselves, separate from the declared-versus-detected checks above.
     */
    @Warning(value = 2137)
    @Description(value = "Duplicate aliases")
    DuplicateAlias,
    @Warning(value = 2138)
    @Description(value = "Inherited doc reference does not match a defined name")
    InheritedDocNotFound,
    /**
     * 2138 and 2139 report inherited-documentation references that match no defined name or that
     * loop back on themselves.
     */
    @Warning(value = 2139)
    @Description(value = "Inherited doc references are circular")
    InheritedDocCircularity,
    @Warning(value = 2140)
    @Description(value = "Target not found for @member directive")
    MemberTargetNotFound,
    @Warning(value = 2141)
    @Description(value = "Invalid value specified for @accessor directive")
    InvalidAccessorValue,
    /**
     * Like ReturnTagDuplicated, this rejects a second top-level tag of the same kind.
     */
    @Warning(value = 2142)
    @Description(value = "Multiple top-level @disable tags are not allowed")
    DisableTagDuplicated,
    @Warning(value = 2143)
    @Description(value = "Duplicate alternate class name")
    DuplicateAlternateClassName,
}
