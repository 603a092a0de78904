/*
 * Registers the photo editor's dependencies with Koin: three use cases bound to their interfaces,
 * and two view models whose constructor arguments Koin resolves by type through get().
 */
package cz.valnovia.letosdeckem.features.stickers.di

import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.DeletePhotoUseCase
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.DeletePhotoUseCaseImpl
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.LoadFullPhotoUseCase
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.LoadFullPhotoUseCaseImpl
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.SavePhotoUseCase
import cz.valnovia.letosdeckem.features.photoeditor.domain.usecase.SavePhotoUseCaseImpl
import cz.valnovia.letosdeckem.features.photoeditor.presentation.PhotoEditorViewModel
import cz.valnovia.letosdeckem.features.photoeditor.presentation.StickerPickerViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val photoEditorModule = module {
    // UseCases need PhotosRepository
    factory<SavePhotoUseCase> { SavePhotoUseCaseImpl(get()) }
    // factory builds a new instance on every resolution, so each view model gets its own use case
    // objects.
    factory<DeletePhotoUseCase> { DeletePhotoUseCaseImpl(get()) }
    factory<LoadFullPhotoUseCase> { LoadFullPhotoUseCaseImpl(get()) }

    // ViewModels
    viewModel { PhotoEditorViewModel(get(), get(), get()) }
    viewModel { StickerPickerViewModel(get()) }
}
