@file:JvmName("Attributes")

package androidx.room.jarjarred.kotlinx.metadata

/*
 * `hasAnnotations` on classes.
 */
internal var KmClass.hasAnnotations: Boolean by KmClass::flags.hasAnnotations

/*
 * `hasAnnotations` on constructors.
 */
internal var KmConstructor.hasAnnotations: Boolean by KmConstructor::flags.hasAnnotations

/*
 * `hasAnnotations` on functions.
 */
internal var KmFunction.hasAnnotations: Boolean by KmFunction::flags.hasAnnotations

/*
 * `hasAnnotations` on properties.
 */
internal var KmProperty.hasAnnotations: Boolean by KmProperty::flags.hasAnnotations

/*
 * `hasAnnotations` on property accessors.
 */
internal var KmPropertyAccessorAttributes.hasAnnotations: Boolean by KmPropertyAccessorAttributes::flags.hasAnnotations

/*
 * `hasAnnotations` on value parameters.
 */
internal var KmValueParameter.hasAnnotations: Boolean by KmValueParameter::flags.hasAnnotations

/*
 * `hasAnnotations` on type aliases.
 */
internal var KmTypeAlias.hasAnnotations: Boolean by KmTypeAlias::flags.hasAnnotations

/*
 * `isNegated` on effect expressions.
 */
internal var KmEffectExpression.isNegated: Boolean by KmEffectExpression::flags.isNegated

/*
 * `isNullCheckPredicate` on effect expressions.
 */
internal var KmEffectExpression.isNullCheckPredicate: Boolean by KmEffectExpression::flags.isNullCheckPredicate

/*
 * `isReified` on type parameters.
 */
internal var KmTypeParameter.isReified: Boolean by KmTypeParameter::flags.isReified

/*
 * `kind` on classes.
 */
internal var KmClass.kind: ClassKind by KmClass::flags.kind

/*
 * `kind` on functions.
 */
internal var KmFunction.kind: MemberKind by KmFunction::flags.kind

/*
 * `kind` on properties.
 */
internal var KmProperty.kind: MemberKind by KmProperty::flags.kind

/*
 * `modality` on classes.
 */
internal var KmClass.modality: Modality by KmClass::flags.modality

/*
 * `modality` on functions.
 */
internal var KmFunction.modality: Modality by KmFunction::flags.modality

/*
 * `modality` on properties.
 */
internal var KmProperty.modality: Modality by KmProperty::flags.modality

/*
 * `modality` on property accessors.
 */
internal var KmPropertyAccessorAttributes.modality: Modality by KmPropertyAccessorAttributes::flags.modality

/*
 * `visibility` on classes.
 */
internal var KmClass.visibility: Visibility by KmClass::flags.visibility

/*
 * `visibility` on constructors.
 */
internal var KmConstructor.visibility: Visibility by KmConstructor::flags.visibility

/*
 * `visibility` on functions.
 */
internal var KmFunction.visibility: Visibility by KmFunction::flags.visibility

/*
 * `visibility` on properties.
 */
internal var KmProperty.visibility: Visibility by KmProperty::flags.visibility

/*
 * `visibility` on property accessors.
 */
internal var KmPropertyAccessorAttributes.visibility: Visibility by KmPropertyAccessorAttributes::flags.visibility

/*
 * `visibility` on type aliases.
 */
internal var KmTypeAlias.visibility: Visibility by KmTypeAlias::flags.visibility
